/*
 * Turns the audio behind a content Uri into an AAC .m4a file, taking the output name from the
 * Uri's display name and writing it into owner.folder. A first MediaExtractor pass looks for an
 * AAC track: if one is found the source bytes are copied as they are, and otherwise the first
 * audio track runs through MediaCodec decoder, encoder and MediaMuxer. The outcome goes into a
 * Ref.BooleanRef that is shared with the ResultRunnable, which reads it later on the UI thread.
 * The file descriptor is closed once both branches are done, and only after that are the owner
 * updated and the result posted.
 */
package app.animation;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;

import com.calroren.facemorphing.FirstFragment;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Converts the audio behind uri into an .m4a file in owner.folder. On success it stores the path
 * in owner.label. In every case except an unopenable Uri, it posts a ResultRunnable of kind 0
 * to the UI thread.
 */
public final class AudioExtractTask implements Runnable {
    /**
     * activity provides the ContentResolver used for opening and querying the Uri, and also
     * runOnUiThread for posting the result.
     */
    public final Activity activity;
    public final Uri uri;
    public final MorphDocument owner;
    public final FirstFragment fragment;

    @Override
    public final void run() {
        ParcelFileDescriptor openFileDescriptor;
        try {
            // If the Uri cannot be opened, the task returns here and no ResultRunnable is posted,
            // so the fragment never gets hideProgressBar.
            openFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException unused) {
            return;
        }
        // The cursor is used only to read the display name. A null cursor falls back to the name
        // "audio".
        Cursor query = activity.getContentResolver().query(uri, null, null, null, null);
        String displayName;
        if (query == null) {
            displayName = null;
        } else {
            int columnIndex = query.getColumnIndex("_display_name");
            activity.getContentResolver().getType(uri);
            // The name comes from the cursor's first row.
            query.moveToFirst();
            displayName = query.getString(columnIndex);
            query.close();
        }
        if (displayName == null) {
            displayName = "audio";
        }
        File file = new File(displayName);
        // Example: "song.mp3" gives the base name "song", so the output becomes
        // owner.folder/song.m4a. With no display name the output is owner.folder/audio.m4a.
        String baseName = FilesKt.getNameWithoutExtension(file);
        File outputFile = new File(owner.folder, baseName + ".m4a");
        // A null descriptor makes checkNotNull throw here instead of letting the task go on.
        Intrinsics.checkNotNull(openFileDescriptor);
        FileDescriptor fd = openFileDescriptor.getFileDescriptor();
        // ret.element stays false unless one of the two branches below reports success.
        Ref.BooleanRef ret = new Ref.BooleanRef();
        Intrinsics.checkNotNullExpressionValue(fd, "fd");
        // The probe stops at the first track whose MIME is exactly audio/mp4a-latm. If probing
        // throws, hasAacTrack stays false and the source goes through transcoding. The finally
        // block releases the probe extractor in both cases.
        boolean hasAacTrack = false;
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(fd);
            int trackCount = audioExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = audioExtractor.getTrackFormat(i);
                Intrinsics.checkNotNullExpressionValue(trackFormat, "extractor.getTrackFormat(i)");
                String mime = trackFormat.getString("mime");
                boolean isAac = false;
                if (mime != null) {
                    if (mime.compareTo("audio/mp4a-latm") == 0) {
                        isAac = true;
                    }
                }
                if (isAac) {
                    hasAacTrack = true;
                    break;
                }
            }
        } catch (Throwable unused2) {
        } finally {
            audioExtractor.release();
        }
        // Example: an .m4a that already holds AAC is copied byte for byte, while an MP3 goes to
        // the transcoding branch.
        if (hasAacTrack) {
            // The source is already AAC: copy it as is
            boolean copied;
            try {
                FileInputStream in = new FileInputStream(fd);
                FileOutputStream out = new FileOutputStream(outputFile);
                // The copy uses 1024-byte chunks. read returns -1 at end of stream, and len <= 0
                // ends the loop. Any exception in the copy leaves copied false.
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = in.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
                out.flush();
                in.close();
                out.close();
                copied = true;
            } catch (Throwable th) {
                copied = false;
            }
            ret.element = copied;
        } else {
            // Decode the first audio track and re-encode it to AAC
            String outputFilePath = outputFile.getPath();
            Intrinsics.checkNotNullExpressionValue(outputFilePath, "file.path");
            boolean converted = false;
            try {
                // A fresh extractor is needed here because the probe extractor has already been
                // released.
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(fd);
                int trackCount = extractor.getTrackCount();
                // Only the first track whose MIME starts with audio/ is converted; the break at
                // the end stops after it. With no audio track, converted stays false.
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat inputFormat = extractor.getTrackFormat(i);
                    Intrinsics.checkNotNullExpressionValue(inputFormat, "extractor.getTrackFormat(i)");
                    String mime = inputFormat.getString("mime");
                    if (mime == null || !mime.startsWith("audio/")) {
                        continue;
                    }
                    extractor.selectTrack(i);
                    String inputMime = inputFormat.getString("mime");
                    Intrinsics.checkNotNull(inputMime);
                    MediaCodec aDecoder = MediaCodec.createDecoderByType(inputMime);
                    Intrinsics.checkNotNullExpressionValue(aDecoder, "createDecoderByType(inpu\u2026(MediaFormat.KEY_MIME)!!)");
                    // The decoder is set up with no surface, no crypto and flags 0. The encoder
                    // below gets flag 1, CONFIGURE_FLAG_ENCODE.
                    aDecoder.configure(inputFormat, null, null, 0);
                    aDecoder.start();
                    MediaFormat outputFormat = new MediaFormat();
                    outputFormat.setString("mime", "audio/mp4a-latm");
                    // Profile 2 is AAC LC. The sample rate and channel count are copied from the
                    // input, and so is the bitrate when the input gives one (128 kbps otherwise).
                    // getInteger throws if a key is missing, and the outer catch turns that into
                    // failure.
                    outputFormat.setInteger("aac-profile", 2);
                    outputFormat.setInteger("sample-rate", inputFormat.getInteger("sample-rate"));
                    outputFormat.setInteger("bitrate", inputFormat.containsKey("bitrate") ? inputFormat.getInteger("bitrate") : 128000);
                    outputFormat.setInteger("channel-count", inputFormat.getInteger("channel-count"));
                    // 1024 * 1024 = 1048576 bytes is the largest input buffer the encoder is asked
                    // to accept.
                    outputFormat.setInteger("max-input-size", 1024 * 1024);
                    String outputMime = outputFormat.getString("mime");
                    Intrinsics.checkNotNull(outputMime);
                    MediaCodec aEncoder = MediaCodec.createEncoderByType(outputMime);
                    Intrinsics.checkNotNullExpressionValue(aEncoder, "createEncoderByType(outp\u2026(MediaFormat.KEY_MIME)!!)");
                    aEncoder.configure(outputFormat, null, null, 1);
                    aEncoder.start();
                    // Format 0 is MPEG-4 output. The muxer gets no track and is not started here.
                    // That happens only when the encoder reports its real output format (-2
                    // below), since addTrack needs that format.
                    MediaMuxer muxer = new MediaMuxer(outputFilePath, 0);
                    MediaCodec.BufferInfo aEncInfo = new MediaCodec.BufferInfo();
                    boolean aEncoderDone = false;
                    boolean aExtractorDone = false;
                    boolean aDecoderDone = false;
                    boolean writeFailed = false;
                    int audioTrackIndex = -1;
                    // An encoder input buffer is held here until a decoder output fills it.
                    int encInBufferId = -1;
                    // Each outer pass gives the decoder at most one extractor sample. The inner
                    // loop then drains encoder output and moves decoder output into encoder input
                    // until both report nothing ready.
                    while (!aEncoderDone) {
                        if (!aExtractorDone) {
                            // The timeout is 10000 microseconds, or 10 ms. A negative id just
                            // skips feeding on this pass.
                            int inBufferId = aDecoder.dequeueInputBuffer(10000L);
                            if (inBufferId >= 0) {
                                ByteBuffer inBuffer = aDecoder.getInputBuffer(inBufferId);
                                Intrinsics.checkNotNull(inBuffer);
                                int size = extractor.readSampleData(inBuffer, 0);
                                if (size >= 0) {
                                    aDecoder.queueInputBuffer(inBufferId, 0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                                    extractor.advance();
                                } else {
                                    // Flag 4 is end of stream. Queuing an empty buffer with it
                                    // makes the decoder emit its own end-of-stream output later,
                                    // which is passed on to the encoder.
                                    aDecoder.queueInputBuffer(inBufferId, 0, 0, 0L, 4);
                                    aExtractorDone = true;
                                }
                            }
                        }
                        boolean decOutputAvailable = !aDecoderDone;
                        boolean encOutputAvailable = true;
                        while (encOutputAvailable || decOutputAvailable) {
                            // -1 means try again later and -2 means the output format changed. Any
                            // other negative code just loops again.
                            int encOutputBufferId = aEncoder.dequeueOutputBuffer(aEncInfo, 10000L);
                            if (encOutputBufferId >= 0) {
                                ByteBuffer encOutputBuffer = aEncoder.getOutputBuffer(encOutputBufferId);
                                try {
                                    Intrinsics.checkNotNull(encOutputBuffer);
                                    // audioTrackIndex is valid here because the encoder reports -2
                                    // before its first data buffer, so the muxer has already been
                                    // started.
                                    muxer.writeSampleData(audioTrackIndex, encOutputBuffer, aEncInfo);
                                } catch (Throwable th) {
                                    // A failed write ends the conversion
                                    aEncoder.releaseOutputBuffer(encOutputBufferId, false);
                                    writeFailed = true;
                                    aEncoderDone = true;
                                    break;
                                }
                                aEncoder.releaseOutputBuffer(encOutputBufferId, false);
                                // 4 = end of stream
                                if ((aEncInfo.flags & 4) != 0) {
                                    aEncoderDone = true;
                                    break;
                                }
                                continue;
                            }
                            if (encOutputBufferId == -1) {
                                encOutputAvailable = false;
                            } else {
                                if (encOutputBufferId == -2) {
                                    audioTrackIndex = muxer.addTrack(aEncoder.getOutputFormat());
                                    muxer.start();
                                }
                                continue;
                            }
                            // The encoder has no output yet: feed it decoded data
                            if (aDecoderDone) {
                                continue;
                            }
                            // While the encoder has no input buffer free (-1), its output is
                            // drained again first.
                            if (encInBufferId < 0) {
                                encInBufferId = aEncoder.dequeueInputBuffer(10000L);
                                if (encInBufferId < 0) {
                                    continue;
                                }
                            }
                            // The decoder writes its info into aEncInfo, the same object the
                            // encoder output uses. Its offset, size, time and flags are forwarded
                            // unchanged, so the decoder's end-of-stream flag reaches the encoder.
                            int decOutputBufferId = aDecoder.dequeueOutputBuffer(aEncInfo, 10000L);
                            if (decOutputBufferId < 0) {
                                if (decOutputBufferId == -1) {
                                    decOutputAvailable = false;
                                }
                                continue;
                            }
                            ByteBuffer decOutputBuffer = aDecoder.getOutputBuffer(decOutputBufferId);
                            ByteBuffer encInBuffer = aEncoder.getInputBuffer(encInBufferId);
                            Intrinsics.checkNotNull(encInBuffer);
                            // put copies the decoder output's remaining bytes into the held
                            // encoder input buffer.
                            encInBuffer.put(decOutputBuffer);
                            aEncoder.queueInputBuffer(encInBufferId, aEncInfo.offset, aEncInfo.size, aEncInfo.presentationTimeUs, aEncInfo.flags);
                            // Setting this to -1 makes the next transfer dequeue a new encoder
                            // input buffer.
                            encInBufferId = -1;
                            aDecoder.releaseOutputBuffer(decOutputBufferId, false);
                            if ((aEncInfo.flags & 4) != 0) {
                                aDecoderDone = true;
                            }
                        }
                    }
                    extractor.release();
                    aDecoder.stop();
                    aDecoder.release();
                    aEncoder.stop();
                    aEncoder.release();
                    // An exception from stop is swallowed. Success therefore depends only on
                    // whether a sample write failed.
                    try {
                        muxer.stop();
                    } catch (Throwable th) {
                    }
                    muxer.release();
                    converted = !writeFailed;
                    // The break stops the track loop after the first audio track, whatever the
                    // result.
                    break;
                }
            } catch (Throwable e) {
                // Any exception while setting up or running the codecs makes the conversion count
                // as failed.
                e.getLocalizedMessage();
                converted = false;
            }
            ret.element = converted;
        }
        // The descriptor serves both branches, so it is closed only after both are done. A failure
        // to close is ignored.
        try {
            openFileDescriptor.close();
        } catch (Throwable unused3) {
        }
        // label is set and saved on the thread running this task, before the UI
        // runnable is posted.
        if (ret.element) {
            String filePath = outputFile.getPath();
            Intrinsics.checkNotNullExpressionValue(filePath, "file.path");
            owner.label = filePath;
            owner.save();
        }
        // The result is posted after success and after failure. Kind 0 sends it to the
        // FirstFragment branch of ResultRunnable.
        activity.runOnUiThread(new ResultRunnable(fragment, ret, 0));
    }

    /**
     * The FragmentActivity is stored as a plain Activity, which is all that run needs.
     */
    public AudioExtractTask(FragmentActivity activity, Uri uri, MorphDocument owner, FirstFragment fragment) {
        this.activity = activity;
        this.uri = uri;
        this.owner = owner;
        this.fragment = fragment;
    }
}
