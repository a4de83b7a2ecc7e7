/*
 * VideoEncoder.start calls onStart first, then onProgress for each frame, then onComplete,
 * followed by onError or, when not stopped, onFinished.
 */
package video;

import java.io.File;
import java.io.IOException;

/**
 * Callbacks of VideoEncoder, called on the encoding thread.
 */
public interface EncoderListener {
    void onStart();

    /** Progress in percent; returning true asks the encoder to stop. */
    boolean onProgress(int progress);

    /** The MP4 file is complete. */
    void onFinished(File file);

    void onError(IOException e);

    /** Encoding has ended, written or not. */
    void onComplete();
}
