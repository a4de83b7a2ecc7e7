/*
 * Static helpers for the morphing screens: turning a bitmap writable, deleting a folder tree,
 * building the output path for the current session, and showing the store or support dialogs.
 * getOutputFile takes the format and name from VideoPrefs and the folder from
 * SessionHolder.currentSession, so a session must be in place before it is called. The license
 * dialog picks its buttons and text by whether StoreConfig.marketUrl is non-empty.
 */
package app.animation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.calroren.facemorphing.R;

import java.io.File;

public final class AppUtils {

    /**
     * Mutable global text, empty by default; no method in this file reads or writes it, so its
     * value is whatever another writer last stored.
     */
    public static String pendingMessage="";
    /**
     * Returns the argument itself when it is already mutable; otherwise a mutable copy with the
     * same config, leaving the input unchanged, so callers must keep the returned bitmap.
     */
    public static Bitmap ensureMutable(Bitmap bmp) {
        if (bmp.isMutable()) {
            return bmp;
        }

        Bitmap mutableCopy = bmp.copy(bmp.getConfig(), true);
        return mutableCopy;
    }

    /** Recursively delete files and directories */

    public static final void deleteRecursively(String path) {
        File file = new File(path);
        // A plain file or a missing path skips the loop and reaches only the single delete at the
        // end.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error; the directory itself is then left in place
            // as well.
            if (files == null) {
                return;
            }

            int index = 0;
            int count = files.length;

            while(true) {
                if (index >= count) {
                    break;
                }

                File child = files[index];
                // Subdirectories are emptied by recursion before their own delete runs, because
                // File.delete fails on a directory that still has entries.
                if (child.isDirectory()) {
                    String childPath = child.getPath();
                    deleteRecursively(childPath);
                } else {
                    child.delete();
                }

                ++index;
            }
        }

        // Delete results are ignored, so a child that fails to go keeps its parent non-empty and
        // this call then fails silently.
        file.delete();
    }


    public static final File getOutputFile(Context context) {
        int format = VideoPrefs.getFileFormat(context);
        // Format 1 gives a .gif and any other value a .mp4; for example, name "out" with format 0
        // becomes folder/out.mp4.
        File tmp = format == 1 ? new File(SessionHolder.currentSession.folder, VideoPrefs.getOutputFileName(context).concat(".gif")) : new File(SessionHolder.currentSession.folder, VideoPrefs.getOutputFileName(context).concat(".mp4"));

        return tmp;
    }


    public static final void showLicenseDialog(Activity activity) {
        String marketUrl=StoreConfig.marketUrl;
        // With a market URL the user gets Yes/No, Yes going to MultiActionDialogListener action 1;
        // with none only an OK dialog and the notinfree_ns text.
        if (marketUrl !=null && marketUrl.length()!=0){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String msg = activity.getString(R.string.notinfree);
            String yesStr = activity.getString(R.string.yes);
            String nostr = activity.getString(R.string.no);
            // Not cancelable, so back or an outside tap cannot close it; one of the buttons must
            // be pressed.
            builder.setMessage(msg).setCancelable(false).setPositiveButton(yesStr, new MultiActionDialogListener(1, activity)).setNegativeButton(nostr, new CloseDialogListener());

            AlertDialog msgNotInFree = builder.create();
            msgNotInFree.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String msg = activity.getString(R.string.notinfree_ns);

            builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DismissDialogListener());

            AlertDialog msgNotInFree = builder.create();
            msgNotInFree.show();
        }


    }

    /** Open email client with prefilled fields */
    public static final void sendSupportEmail(Activity activity) {
        String pInfo;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 128);
            pInfo = packageInfo.versionName;
            String store = StoreConfig.storePackage;
            // The "(GP)" suffix is added whatever storePackage holds; version 2.1 becomes
            // "2.1(GP)".
            pInfo = pInfo.concat("(GP)");
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package lookup fails, the version shows as "???".
            pInfo = "???";
        }

        String subject = activity.getString(R.string.app_name)+" v." + pInfo;
        String store = StoreConfig.storePackage;
        // Address and subject are encoded separately so spaces and punctuation in the app name
        // don't break the mailto query.
        Uri uri = Uri.parse("mailto:" + Uri.encode("support@app.example") + "?subject=" + Uri.encode(subject));
        // SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent emailIntent = new Intent("android.intent.action.SENDTO");
        emailIntent.setData(uri);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getText(R.string.support)));
    }

    /**
     * Private constructor; the class is used only through its static members.
     */
    private AppUtils() {
    }
}
