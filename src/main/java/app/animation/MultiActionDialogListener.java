package app.animation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calroren.facemorphing.FirstFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * kind 0 expects a FirstFragment. Any other kind expects a Context and opens the store page.
 */
public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiActionDialogListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                FirstFragment firstFragment = (FirstFragment) obj;
                int i3 = FirstFragment.startIndex;
                Intrinsics.checkNotNullParameter(firstFragment, "this$0");
                // Records the clicked item index. AudioChoiceListener reads it later, when OK is
                // pressed.
                firstFragment.initialSelection = i;
                return;
            default:
                Context context = (Context) obj;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intent intent = new Intent("android.intent.action.VIEW");
                // Opens StoreConfig.marketUrl with ACTION_VIEW, then closes the dialog.
                intent.setData(Uri.parse(StoreConfig.marketUrl));
                context.startActivity(intent);
                dialogInterface.dismiss();
                return;
        }
    }
}
