package app.animation;

import android.content.Context;

import video.EncoderSupport;
import kotlin.jvm.internal.Intrinsics;
import androidx.preference.PreferenceManager;

/**
 * Static getters over the default shared preferences for the video export settings. Each getter
 * has its own default when a key is absent. `SaveParamsClickListener` writes the same keys.
 */
public final class VideoPrefs {
    public static final float getAspect(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The default aspect ratio of 0.75 gives the size probed by `getFileFormat`.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("aspect", 0.75f);
    }

    public static final int getFileFormat(Context context) {
        // The format is forced to 1 when the encoder rejects width = aspect × 640, height 640 and
        // 15 fps. With aspect 0.75 that is 480 × 640.
        if (!EncoderSupport.isSupported((int) (getAspect(context) * ((float) 640)), 640, 15)) {
            return 1;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("file_format", 0);
    }

    public static final String getOutputFileName(Context context) {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("output_file_name", "Morph");
        // A stored null falls back to "Morph", so callers never get null.
        return string == null ? "Morph" : string;
    }

    public static final int getVideoDuration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("Videoduration", 4);
    }

    public static final int getVideoFps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("Videofps", 15);
    }

    public static final boolean isGifDither(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gifdither", true);
    }

    public static final boolean isIncludeInitial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_initial", false);
    }

    public static final boolean isVideoLoop(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Videoloop", false);
    }
}
