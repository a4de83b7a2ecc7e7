/*
 * Accessibility delegate that adds a dismiss action to a bar's node and marks the node
 * dismissable; when that action is performed, it calls a() on the bar.
 */
package snackbar.impl;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class AccessibilityDismissDelegate
    extends s0.a {
    public final BaseTransientBottomBar bar;

    @Override
    public final boolean g(View view, int action, Bundle bundle) {
        // AccessibilityNodeInfo.ACTION_DISMISS
        if (action == 1048576) {
            this.bar.a();
            // Returning true marks the action as handled; any other action goes to the superclass.
            return true;
        }
        return super.g(view, action, bundle);
    }

    @Override
    public final void d(View view, t0.f info) {
        // The wrapped delegate fills the node in first, then the dismiss action and flag are added
        // on top.
        View.AccessibilityDelegate delegate = this.a_4;
        AccessibilityNodeInfo nodeInfo = info.a;
        delegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        info.a(1048576);
        nodeInfo.setDismissable(true);
    }

    public AccessibilityDismissDelegate(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }
}
