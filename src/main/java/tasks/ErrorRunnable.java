/*
 * Builds the dialog only while the fragment is still attached; once it is detached, getActivity
 * returns null and the error is not shown.
 */
package tasks;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.R;
import com.calroren.facemorphing.VideoFragment;

import app.animation.ErrorReportListener;

/**
 * Posted to the UI thread when making the video failed: shows the error in a dialog whose support
 * button mails a report (ErrorReportListener). Kind 1 is the only one the program posts.
 */
public final class ErrorRunnable implements Runnable {
    public final VideoFragment fragment;
    public final Throwable error;

    public ErrorRunnable(VideoFragment fragment, int kind, Throwable error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The message is error.toString(), the exception's class name and message; the support
        // button passes the same Throwable to ErrorReportListener, and the OK button only closes
        // the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.video_error)
                .setMessage(error.toString())
                .setPositiveButton(R.string.support, new ErrorReportListener(activity, error))
                .setNegativeButton(R.string.ok, null)
                .show();
    }
}
