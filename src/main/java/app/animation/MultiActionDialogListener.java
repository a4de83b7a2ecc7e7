package app.animation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calroren.facemorphing.FirstFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * One dialog listener for two uses chosen by `kind`. Kind 0 records the tapped row of a
 * single-choice list in `FirstFragment.initialSelection`, which `AudioChoiceListener` reads when
 * OK is pressed. Any other kind opens `StoreConfig.marketUrl` with a VIEW intent and dismisses the
 * dialog.
 */
public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiActionDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FirstFragment firstFragment = (FirstFragment) target;
                Intrinsics.checkNotNullParameter(firstFragment, "this$0");
                // Only the index is stored here; nothing is saved until OK is pressed.
                firstFragment.initialSelection = which;
                return;
            default:
                Context context = (Context) target;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(StoreConfig.marketUrl));
                context.startActivity(intent);
                dialog.dismiss();
                return;
        }
    }
}
