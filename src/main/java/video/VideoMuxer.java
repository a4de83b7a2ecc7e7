/*
 * prepare picks the first H.264 encoder that accepts the configured size and frame rate, chooses
 * its input layout and creates the MP4 muxer. addFrame turns each bitmap's pixels into YUV bytes
 * in an encoder input buffer stamped from frameIndex, and drain moves encoded output into the
 * muxer. drain starts the muxer when the encoder first reports its output format, adding the audio
 * track at that moment too. finishVideo queues end of stream and drains up to it; finishAudio then
 * copies sound samples up to the video's length. The calls share frameIndex, planar, the track
 * indices and muxerStarted.
 */
package video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an MP4 file: frames given as bitmaps are converted to YUV 4:2:0 and encoded to H.264 by
 * the device's MediaCodec encoder, and the audio track of the given sound (if any) is copied
 * beside them by MediaMuxer.
 * Order of use: prepare, addFrame for each frame, finishVideo, finishAudio, then writer.close().
 */
public final class VideoMuxer {
    /**
     * Each dequeue call waits at most 10 ms (10000 us) for a buffer before reporting that none is
     * free.
     */
    private static final long TIMEOUT_US = 10000;

    private final VideoConfig config;
    private final AssetFileDescriptor audio;

    private MediaCodec encoder;
    private MediaMuxer mediaMuxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Set by prepare from the encoder's colour formats and read by writeYuv for every frame: true
     * writes U and V as separate planes, false interleaves them.
     */
    private boolean planar;
    /**
     * Counts the frames queued so far; it gives each frame's presentation time and, in finishVideo
     * and finishAudio, the video's total length.
     */
    private int frameIndex;
    /**
     * Muxer track indices stay -1 until drain sees the output format; audioTrack also stays -1
     * when the sound has no audio track, which makes finishAudio return at once.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private MediaFormat audioFormat;
    /**
     * Set once drain has started the muxer; video samples are written and the muxer is stopped on
     * close only after that.
     */
    private boolean muxerStarted;

    /** Reads the audio track of the sound; null for a silent video. */
    public MediaExtractor audioExtractor;

    /** Closing it ends the MP4 file. */
    public final Closeable writer = () -> {
        // MediaMuxer.stop throws on a muxer that was never started, for example when no encoder
        // output ever arrived; release runs in both cases.
        if (muxerStarted) {
            mediaMuxer.stop();
        }
        mediaMuxer.release();
    };

    /** audio may be null for a silent video. */
    public VideoMuxer(Context context, VideoConfig config, AssetFileDescriptor audio) {
        this.config = config;
        this.audio = audio;
    }

    /** Opens the sound, finds an H.264 encoder for the frame size, starts it and opens the file. */
    public void prepare() throws IOException {
        // The first track whose MIME type begins with audio/ is selected; when none does,
        // audioFormat stays null and the file gets no audio track.
        if (audio != null) {
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audio);
            for (int track = 0; track < audioExtractor.getTrackCount(); track++) {
                MediaFormat format = audioExtractor.getTrackFormat(track);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioExtractor.selectTrack(track);
                    audioFormat = format;
                    break;
                }
            }
        }

        String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodecInfo codecInfo = null;
        // Takes the first encoder in list order that offers H.264 and supports width, height and
        // frame rate together; an encoder that offers the type but not that size is passed over.
        for (MediaCodecInfo candidate : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!candidate.isEncoder()) {
                continue;
            }
            for (String type : candidate.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.VideoCapabilities caps = candidate.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps != null && caps.areSizeAndRateSupported(config.width, config.height, config.frameRate)) {
                        codecInfo = candidate;
                    }
                }
            }
            if (codecInfo != null) {
                break;
            }
        }
        if (codecInfo == null) {
            throw new IOException("No H.264 encoder for " + config.width + "x" + config.height);
        }

        // Semi-planar (NV12) unless the encoder takes only planar (I420) input.
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        // Semi-planar wins as soon as it is listed, while planar is only remembered, so a later
        // semi-planar entry still replaces it; if neither is listed, the flexible format is
        // requested with planar false, so writeYuv interleaves.
        for (int format : codecInfo.getCapabilitiesForType(mime).colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = format;
                planar = false;
                break;
            }
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                colorFormat = format;
                planar = true;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(mime, config.width, config.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.keyFrameInterval);

        // The encoder must be started before addFrame can dequeue input buffers; the muxer is only
        // created here and is started later by drain.
        encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        mediaMuxer = new MediaMuxer(config.file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Encodes one frame, scaled to the configured size when it has another. */
    public void addFrame(Bitmap bitmap) {
        int width = config.width;
        int height = config.height;
        // Scaling makes the pixel array exactly width*height, the size writeYuv indexes.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        int index;
        // While the encoder has no free input buffer, draining its output lets it free one before
        // the next try.
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        ByteBuffer input = encoder.getInputBuffer(index);
        input.clear();
        int size = writeYuv(argb, width, height, input);
        // Times grow by 1000000/frameRate microseconds with integer division: at 30 fps frame 1
        // gets 33333 and frame 30 gets 1000000.
        long timeUs = frameIndex * 1000000L / config.frameRate;
        encoder.queueInputBuffer(index, 0, size, timeUs, 0);
        frameIndex++;
        drain(false);
    }

    /** Ends the video stream and writes everything the encoder still holds. */
    public void finishVideo() {
        int index;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        // The empty end-of-stream buffer is stamped just after the last frame; drain(true) polls
        // until the buffer carrying the end-of-stream flag comes back, and then the encoder is
        // released, so addFrame must not follow.
        long timeUs = frameIndex * 1000000L / config.frameRate;
        encoder.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        encoder.stop();
        encoder.release();
    }

    /** Copies the sound's samples up to the video's length (no-op for a silent video). */
    public void finishAudio() {
        if (audioTrack < 0 || !muxerStarted) {
            return;
        }
        // Samples are copied while their time is at most the video length: 90 frames at 30 fps
        // give 3000000 us, so sound after 3 s is dropped. readSampleData returns a negative size
        // at the end of the sound.
        long videoUs = frameIndex * 1000000L / config.frameRate;
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
        while (true) {
            int size = audioExtractor.readSampleData(buffer, 0);
            long timeUs = audioExtractor.getSampleTime();
            if (size < 0 || timeUs > videoUs) {
                break;
            }
            // Sync samples of the extractor are passed on as key frames.
            int flags = (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            sample.set(0, size, timeUs, flags);
            mediaMuxer.writeSampleData(audioTrack, buffer, sample);
            audioExtractor.advance();
        }
    }

    /** Moves encoded output to the muxer, until end of stream when endOfStream is set. */
    private void drain(boolean endOfStream) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Without endOfStream, no output means returning to the caller; with it, the loop
            // keeps waiting for the end-of-stream buffer. Other negative codes fall through and
            // the loop polls again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The tracks are known once the encoder reports its output format.
                videoTrack = mediaMuxer.addTrack(encoder.getOutputFormat());
                // Both tracks are added here, before start, because a started MediaMuxer accepts
                // no new tracks.
                if (audioFormat != null) {
                    audioTrack = mediaMuxer.addTrack(audioFormat);
                }
                mediaMuxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Codec config data already travels in the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                    // Position and limit select the info.size bytes from info.offset that
                    // writeSampleData reads. Output that comes before the muxer has started is
                    // released without being written.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    mediaMuxer.writeSampleData(videoTrack, output, info);
                }
                // Every dequeued output buffer is handed back, written or not, so the encoder
                // keeps output buffers to fill.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** BT.601 RGB to YUV 4:2:0, planar (I420) or semi-planar (NV12); returns the byte count. */
    private int writeYuv(int[] argb, int width, int height, ByteBuffer out) {
        // chromaSize rounds odd sides up: a 5x3 frame has 3 chroma samples in each of its 2 even
        // rows, so 6, and the array holds 15 + 12 bytes. U and V come from the pixel at even x and
        // even y, not from an average.
        int frameSize = width * height;
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] yuv = new byte[frameSize + 2 * chromaSize];
        int uIndex = frameSize;
        int vIndex = frameSize + chromaSize;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // White (255,255,255) gives Y = ((220*255+128)>>8)+16 = 235 with U and V at 128;
                // black gives Y = 16.
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    byte u = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    // Planar puts all U bytes from frameSize and all V bytes from
                    // frameSize+chromaSize; semi-planar alternates U and V from frameSize. Both
                    // fill the same 2*chromaSize bytes.
                    if (planar) {
                        yuv[uIndex++] = u;
                        yuv[vIndex++] = v;
                    } else {
                        yuv[uIndex++] = u;
                        yuv[uIndex++] = v;
                    }
                }
            }
        }
        // The frame goes into the buffer in one put, from position 0 after the clear in addFrame;
        // the returned length becomes the size queued to the encoder.
        out.put(yuv);
        return yuv.length;
    }

    /**
     * Keeps each converted value within 0..255 before it is cast to a byte.
     */
    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
