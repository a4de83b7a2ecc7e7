/*
 * Receives progress, choice, cancellation and error events, and ConfirmClickListener calls the two
 * choice methods.
 */
package app.animation;

public interface ProgressCallback {

    void onSelectImage(int index);

    void onImportStarted();

    void onFinished();

    void onCancelled();

    void onFirstChoice();

    void onSecondChoice();

    void onError();

}
