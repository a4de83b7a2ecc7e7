/*
 * Static getters and setters over the app's default SharedPreferences, holding GIF and MP4 export
 * options, camera choice, the last saved project, the minimum face size, consent flags and display
 * options. Each getter supplies its own default when the key is absent, and each setter writes one
 * key and commits it synchronously. The face size is the one value with extra handling: it is kept
 * as a string and parsed and clamped when read. A few keys have getters but no setters in this
 * class.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

public class Prefs {

    /**
     * Returns 2 until a value has been stored.
     */
    public static int getGifDuration(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("gifduration", 2);
    }

    public static void setGifDuration(Context context, int duration)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // ignored here and in every other setter.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("gifduration", duration);
        editor.commit();
    }
    /**
     * Returns 10 until a value has been stored.
     */
    public static int getGifFps(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("giffps", 10);
    }

    public static void setGifFps(Context context, int fps)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("giffps", fps);
        editor.commit();
    }

    /**
     * Dithering defaults to on.
     */
    public static boolean getGifDither(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("gifdither", true);
    }

    public static void setGifDither(Context context, boolean dither)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("gifdither", dither);
        editor.commit();
    }

    /**
     * Returns false until it is set.
     */
    public static boolean getGifDontshow(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("gifdontshow", false);
    }

    public static void setGifDontshow(Context context, boolean dontshow)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("gifdontshow", dontshow);
        editor.commit();
    }


    /**
     * Keys are case-sensitive, so "Mp4duration" is a different key from any lowercase spelling. It
     * defaults to 4.
     */
    public static int getMp4Duration(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("Mp4duration", 4);
    }

    public static void setMp4Duration(Context context, int duration)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Mp4duration", duration);
        editor.commit();
    }
    /**
     * Defaults to 15, unlike the GIF default of 10.
     */
    public static int getMp4Fps(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("Mp4fps", 15);
    }

    public static void setMp4Fps(Context context, int fps)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Mp4fps", fps);
        editor.commit();
    }

    public static boolean getMp4Dontshow(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("Mp4dontshow", false);
    }

    public static void setMp4Dontshow(Context context, boolean dontshow)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("Mp4dontshow", dontshow);
        editor.commit();
    }
    /**
     * Looping defaults to off.
     */
    public static boolean getMp4Loop(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("Mp4loop", false);
    }

    public static void setMp4Loop(Context context, boolean loop)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("Mp4loop", loop);
        editor.commit();
    }

    /**
     * Returns false until it is set.
     */
    public static boolean getUseSystemCamera(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("systemcamera", false);
    }

    public static void setUseSystemCamera(Context context, boolean use)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("systemcamera", use);
        editor.commit();
    }
    /**
     * The facing value is stored as a raw int, and getFacing returns 0 when nothing has been
     * stored.
     */
    public static void setFacing(Context context, int facing)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("facing", facing);
        editor.commit();
    }

    public static int getFacing(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("facing", 0);
    }

    /**
     * The Uri is stored in its string form, so it must not be null, and getLastSaved rebuilds it
     * with Uri.parse.
     */
    public static void setLastSaved(Context context, Uri uri)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("lastsaved", uri.toString());
        editor.commit();
    }

    /**
     * Returns null if no project has ever been saved.
     */
    public static Uri getLastSaved(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String file = settings.getString("lastsaved", null);
        if(file == null)
            return null;
        return Uri.parse(file);
    }

    /**
     * The size is stored as a string because getFaceSize reads this key with getString, which
     * throws ClassCastException if the key holds an int.
     */
    public static void setFaceSize(Context context, int size)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("minfacesize", Integer.toString(size));
        editor.commit();
    }

    /**
     * Parses the stored string, falls back to 10 on any parse failure, and then clamps the result
     * to 1..99. For example, "150" gives 99, "0" gives 1 and "abc" gives 10.
     */
    public static int getFaceSize(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String minFace = settings.getString("minfacesize", "10");
        int minSize;
        try {
            minSize = Integer.parseInt(minFace);
        } catch(Throwable t) {
            minSize = 10;
        }
        if(minSize> 99)
            minSize = 99;
        if(minSize < 1)
            minSize = 1;
        return minSize;
    }

    /**
     * This class has no setter for this key. It defaults to true.
     */
    public static boolean getOpenLastSaved(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("open_last", true);
    }
    /**
     * Defaults to true.
     */
    public static boolean getIncludeInitial(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("include_initial", true);
    }
    public static void setIncludeInitial(Context context, boolean include)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("include_initial", include);
        editor.commit();

    }
    /**
     * Returns false until setGDPRValid(true) has been called.
     */
    public static boolean getGDPRValid(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("gdpr", false);
    }
    public static void setGDPRValid(Context context, boolean valid)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("gdpr", valid);
        editor.commit();
    }
    // -1 means no consent value has been stored yet
    public static int getGDPRConsent(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("gdprconsent", -1);
    }
    public static void setGDPRConsent(Context context, int consent)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("gdprconsent", consent);
        editor.commit();
    }
    /**
     * This class has no setter for this key. It defaults to false.
     */
    public static boolean getCropToFill(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("croptofill", false);
    }
    /**
     * The key is "framesize", without the Mp4 prefix the other MP4 keys use. It defaults to 0.
     */
    public static int getMp4FS(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("framesize", 0);
    }
    public static void setMp4FS(Context context, int fs)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("framesize", fs);
        editor.commit();
    }

}
