/*
 * Walks every regular codec, keeps the encoders that list the AVC MIME type, and returns true at
 * the first one whose video capabilities accept the exact width, height and rate together.
 */
package video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Tells whether the device has an H.264 encoder that takes the given frame size at the given frame
 * rate, from the codecs MediaCodecList reports.
 */
public final class EncoderSupport {
    public static boolean isSupported(int width, int height, int fps) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                // getVideoCapabilities is null for a type without video capabilities, hence the
                // check; a size and rate that every encoder rejects makes the method return false.
                if (caps != null && caps.areSizeAndRateSupported(width, height, fps)) {
                    return true;
                }
            }
        }
        return false;
    }

    private EncoderSupport() {
    }
}
