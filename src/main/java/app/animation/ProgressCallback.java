package app.animation;

/**
 * ConfirmClickListener calls onFirstChoice when selectedItem is 0 and onSecondChoice otherwise.
 */
public interface ProgressCallback {

    void onProgress2(int progress);

    void onDone2();

    void onFinished();

    void onCancelled();

    void onFirstChoice();

    void onSecondChoice();

    void onError();

}
