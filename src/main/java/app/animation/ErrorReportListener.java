/*
 * Dialog button handler that opens an email chooser to report a caught error. The subject joins
 * the app name, the installed version with a "(GP)" suffix and an "(ERROR)" tag; the body holds
 * the throwable's localized message. It follows the same steps as AppUtils.sendSupportEmail,
 * adding the body, with the activity and error fixed at construction.
 */
package app.animation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.R;

public final class ErrorReportListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public final Throwable error;


    public final void onClick(DialogInterface dialog, int which) {
        String pInfo;
        Activity activity = this.activity;
        Throwable e = this.error;
        // A null localized message is rendered by string concatenation as "null".
        String body = "ERROR!\n" + e.getLocalizedMessage();


        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 128);
            pInfo = packageInfo.versionName;
            String store = StoreConfig.storePackage;
            pInfo = pInfo.concat("(GP)");
        } catch (PackageManager.NameNotFoundException ex) {
            // If the app's own package cannot be found, the version shows as "???".
            pInfo = "???";
        }

        String subject = activity.getString(R.string.app_name)+" v." + pInfo + "(ERROR)";
        String store = StoreConfig.storePackage;
        // Each part is encoded on its own so the newline in the body and any & or ? in the texts
        // stay inside their query values.
        String uriText = "mailto:"+ Uri.encode("support@app.example") + "?subject=" +
                Uri.encode(subject) + "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriText);
        Intent emailIntent = new Intent("android.intent.action.SENDTO");
        emailIntent.setData(uri);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getText(R.string.support)));
    }

    /**
     * Takes a FragmentActivity but keeps it only as a plain Activity.
     */
    public ErrorReportListener(FragmentActivity activity, Throwable exc) {
        this.activity = activity;
        this.error = exc;
    }
}
