/*
 * Only file is final; size, bit rate and key frame interval stay 0 until the caller sets them.
 */
package video;

import java.io.File;

/**
 * What VideoEncoder and VideoMuxer write: the MP4 file, its frame size, frame rate, bit rate and
 * the key frame interval in seconds.
 */
public final class VideoConfig {
    public final File file;
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    public int keyFrameInterval;

    public VideoConfig(File file, int frameRate) {
        this.file = file;
        this.frameRate = frameRate;
    }
}
