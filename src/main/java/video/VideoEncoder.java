/*
 * start runs the whole job on the calling thread. It opens the optional audio file and prepares a
 * VideoMuxer, then feeds it one rendered frame per index. At the end it finishes the video and
 * audio tracks, releases the audio extractor and closes the writer. Listener calls mark each
 * stage.
 */
package video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.calroren.facemorphing.FrameRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Encodes the frames of a FrameRenderer into the MP4 file of the config, with an optional sound
 * file, reporting to the listener.
 */
public final class VideoEncoder {
    public final Context context;
    public final VideoConfig config;
    public EncoderListener listener;

    public VideoEncoder(Context context, VideoConfig config) {
        this.context = context;
        this.config = config;
    }

    public File getOutputFile() {
        return config.file;
    }

    /**
     * Renders and encodes frames 0 to count-1. An empty audioPath gives a silent video; otherwise
     * the audio track of that file is added. Stops early when the listener's onProgress returns
     * true, and then reports no finished file.
     */
    public void start(FrameRenderer frames, int count, String audioPath) {
        listener.onStart();
        VideoMuxer muxer;
        try {
            AssetFileDescriptor audio = null;
            // audioPath must not be null, since isEmpty is the only check on it; the descriptor
            // covers the whole file from offset 0.
            if (!audioPath.isEmpty()) {
                audio = new AssetFileDescriptor(ParcelFileDescriptor.open(new File(audioPath),
                        ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
            muxer = new VideoMuxer(context, config, audio);
            muxer.prepare();
        } catch (IOException e) {
            // When opening or preparing fails, onComplete is called before onError, and no frame
            // is rendered.
            listener.onComplete();
            listener.onError(e);
            return;
        }
        boolean stopped = false;
        for (int i = 0; i < count && !stopped; i++) {
            muxer.addFrame(frames.getFrame(i));
            // Progress is reported after each frame: with count 50, frame 25 reports 2500/50 = 50,
            // and it never reaches 100. With count 0 the loop never runs, so there is no division
            // by zero.
            stopped = listener.onProgress(i * 100 / count);
        }
        // The tracks are finished and the writer closed even after an early stop, so a partial
        // file is still closed.
        muxer.finishVideo();
        muxer.finishAudio();
        if (muxer.audioExtractor != null) {
            muxer.audioExtractor.release();
        }
        try {
            muxer.writer.close();
        } catch (IOException e) {
            listener.onComplete();
            listener.onError(e);
            return;
        }
        listener.onComplete();
        if (!stopped) {
            listener.onFinished(config.file);
        }
    }
}
