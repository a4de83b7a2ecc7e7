/*
 * Shows a dialog for video output settings. It loads the stored duration, format, dither, frame
 * rate, frame size, loop, include-initial and file-name values into the inflated view. It also
 * works out which fps and frame-size pairs the encoder supports for the current aspect, and hands
 * that table to the fps and size radio listeners. The OK button's listener gets every input widget
 * and the caller's callback.
 */
package app.animation

import android.app.AlertDialog
import android.content.SharedPreferences
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.animation.VideoPrefs.getAspect
import app.animation.VideoPrefs.getFileFormat
import app.animation.VideoPrefs.getOutputFileName
import app.animation.VideoPrefs.getVideoDuration
import app.animation.VideoPrefs.getVideoFps
import app.animation.VideoPrefs.isGifDither
import app.animation.VideoPrefs.isIncludeInitial
import app.animation.VideoPrefs.isVideoLoop
import com.calroren.facemorphing.R
import kotlin.jvm.internal.Ref
import video.EncoderSupport

class VideoParamsDialogHelper {
    fun showVideoParamsDialog(activity: FragmentActivity, listener: SettingsSavedCallback?) {
        // Supported settings, indexed by [fps][frame size]
        val supported = arrayOfNulls<Array<Boolean?>>(3)
        // Every pair starts as false and is then overwritten by the encoder check below.
        var j = 0
        while (j < 3) {
            val row = arrayOfNulls<Boolean>(3)
            var i = 0
            while (i < 3) {
                row[i] = false
                ++i
            }
            supported[j] = row
            ++j
        }
        // Row j matches fps[j] and column i matches sizes[i]. The first argument is size times
        // aspect, truncated toward zero, so 1080 with aspect 0.75 checks 810 and 1080.
        val fps = intArrayOf(15, 30, 60)
        val sizes = intArrayOf(640, 1080, 2160)
        val aspect: Float = getAspect(activity)
        j = 0
        while (j < 3) {
            val rate = fps[j]
            var i = 0
            while (i < 3) {
                val size = sizes[i]
                supported[j]!![i] = EncoderSupport.isSupported((size * aspect).toInt(), size, rate)
                ++i
            }
            ++j
        }
        // The table is wrapped in one Ref.ObjectRef, and both radio listeners get that same
        // reference.
        val supportTable = Ref.ObjectRef<Array<Array<Boolean?>?>>()
        supportTable.element = supported
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.action_settings))
        val inflater = activity.getLayoutInflater()
        val view: View = inflater.inflate(R.layout.video_params, null)
        val editDuration = view.findViewById<TextView>(R.id.editDuratiuon)!!
        editDuration.setText(getVideoDuration(activity).toString())
        val seek = view.findViewById<SeekBar>(R.id.seekDuration)!!
        // Progress is the stored duration minus one, so a stored 5 gives progress 4, and the 0..9
        // range covers durations 1 to 10.
        seek.max = 9
        seek.progress = getVideoDuration(activity) - 1
        val dither = view.findViewById<CheckBox>(R.id.dither)!!
        dither.isChecked = isGifDither(activity)
        var formatGroup = view.findViewById<RadioGroup>(R.id.file_format)!!
        val file_format = getFileFormat(activity)
        // Format 1 selects GIF and every other value selects MP4. INVISIBLE hides the dither box
        // for MP4 but keeps its space in the layout.
        val current_format: Int = if (file_format == 1) R.id.file_format_gif else R.id.file_format_mp4
        if (current_format == R.id.file_format_gif) dither.setVisibility(View.VISIBLE) else dither.setVisibility(
            View.INVISIBLE
        )
        formatGroup.check(current_format)
        val fpsGroup = view.findViewById<RadioGroup>(R.id.fps)!!
        val current_fps: Int = getVideoFps(activity)
        // Any stored rate other than 30 or 60 falls back to the 15 fps button.
        val r_fps: Int = if (current_fps == 30) R.id.fps30 else if (current_fps == 60) R.id.fps60 else R.id.fps15
        fpsGroup.check(r_fps)
        val sizeGroup = view.findViewById<RadioGroup>(R.id.framesize)!!
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // Frame size is read straight from the "framesize" key with a default of 0. A value of 1
        // picks hd, 2 picks uhd, and anything else picks sd.
        val framesize: Int = prefs.getInt("framesize", 0)
        val chk_fs: Int = if (framesize == 1) R.id.hd else if (framesize == 2) R.id.uhd else R.id.sd
        sizeGroup.check(chk_fs)
        // Listeners are attached after the initial check calls, so restoring the stored selections
        // does not fire them.
        formatGroup.setOnCheckedChangeListener(GifOptionsVisibilityListener(dither))
        fpsGroup.setOnCheckedChangeListener(
            FpsRadioListener(this, sizeGroup, supportTable, fpsGroup, activity)
        )
        sizeGroup.setOnCheckedChangeListener(
            FsRadioListener(this, fpsGroup, supportTable, sizeGroup, activity)
        )
        val loop = view.findViewById<CheckBox>(R.id.loop)!!
        loop.isChecked = isVideoLoop(activity)
        val include_initial = view.findViewById<CheckBox>(R.id.include_initial)!!
        include_initial.isChecked = isIncludeInitial(activity)
        val output_file = view.findViewById<EditText>(R.id.output_file)!!
        output_file.setText(getOutputFileName(activity))
        // This listener is set after the initial progress and text, so setting them up does not
        // fire it.
        seek.setOnSeekBarChangeListener(SeekBarLabelListener(editDuration))
        builder.setView(view)
            .setPositiveButton(
                android.R.string.ok,
                SaveParamsClickListener(
                    seek,
                    activity,
                    formatGroup,
                    dither,
                    fpsGroup,
                    sizeGroup,
                    loop,
                    include_initial,
                    output_file,
                    listener
                )
            )
            .setNegativeButton(
                android.R.string.cancel,
                NoOpClickListener()
            )
        // show() returns without waiting, so this method ends before any button listener runs.
        builder.show()
    }
}
