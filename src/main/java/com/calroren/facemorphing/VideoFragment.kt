/*
 * Hosts the screen that turns the current morph session into an animation, then plays, saves or
 * shares it. startGeneration picks GIF or MP4 output and starts a background thread. generateGif
 * and generateVideo then render each frame from SessionHolder.currentSession, or reuse an existing
 * output file that is newer than the settings and the document. They post progress, results and
 * errors back through runOnUiThread. The isPaused, stopRequested and isGenerating flags are shared
 * between that worker and the UI thread, and filePath holds the output file that the save and
 * share items use.
 */
package com.calroren.facemorphing

import android.app.Activity
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.media.MediaExtractor
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import app.animation.AppUtils
import app.animation.ProgressUpdater
import app.animation.ResultRunnable
import app.animation.SessionHolder
import app.animation.VideoLoadTask
import app.animation.VideoParamsDialogHelper
import app.animation.VideoPlaybackStarter
import app.animation.VideoPrefs
import app.animation.DispatchRunnable
import app.animation.SettingsSavedCallback
import app.animation.BitmapCache
import app.animation.FragmentUpdateTask
import app.animation.MorphDocument

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import common.CompletionTask

import tasks.ErrorRunnable

import androidx.preference.PreferenceManager

import video.EncoderListener
import video.EncoderSupport
import video.VideoConfig
import video.VideoEncoder
import video.VideoMuxer

class VideoFragment : Fragment() {

    @JvmField var videoView: VideoView? = null
    var gifImageView: ImageView? = null
    /**
     * Holds an AnimatedImageDrawable on Android P and later and a GifDrawable below it; the play
     * button casts it by the same API-level test, so both places must agree.
     */
    var animatedDrawable: Drawable? = null
    var playButton: ImageButton? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var progressText: TextView? = null

    /**
     * True when the output is a GIF rather than an MP4; it is chosen in startGeneration and read
     * by the menu, the play button and showProgress.
     */
    @JvmField var mIsGif = false
    var isPaused = false
    /**
     * Set by the generators when they see isPaused and abandon a run.
     */
    @JvmField var stopRequested = false
    /**
     * While true, the save, share and settings items do nothing and return false.
     */
    @JvmField var isGenerating = false

    val ANDROID_P_VERSION_OR_HIGHER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * Path of the current output file, set by generateGif or generateVideo before rendering; save
     * and share both read it.
     */
    @JvmField var filePath = ""

    @JvmField val lock = Any()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_video, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Opens the system document picker; the result comes back to onActivityResult with
            // request code 1311, which copies filePath into the chosen document.
            R.id.id_save_video -> {
                if (isGenerating) return false

                val saveIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                saveIntent.addCategory(Intent.CATEGORY_OPENABLE)
                saveIntent.type = if (mIsGif) "image/gif" else "video/mp4"
                saveIntent.putExtra(Intent.EXTRA_TITLE, File(filePath).name)
                startActivityForResult(saveIntent, 1311)
            }
            R.id.id_share_video -> {
                if (isGenerating) return false

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the package name plus ".provider", so a FileProvider must be
                // declared with exactly that authority or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(requireContext(),
                    requireActivity().packageName.toString() + ".provider",
                    File(filePath))

                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
                shareIntent.type = if (mIsGif) "image/gif" else "video/mp4"
                val chooser = Intent.createChooser(shareIntent, "")
                startActivity(chooser)
            }
            R.id.id_video_settings -> {
                // Saving starts a new generation, so the settings wait until the running one ends.
                if (isGenerating) return false

                VideoParamsDialogHelper().showVideoParamsDialog(requireActivity(), object: SettingsSavedCallback {
                    override fun onSaved() {
                        startGeneration()
                    }
                })
            }
        }
        return false
    }

    /**
     * Decides the output format and starts a fresh run. Width is aspect × 640, so aspect 0.75
     * gives 480 × 640. If EncoderSupport rejects that size, the output is forced to GIF; otherwise
     * a file_format preference of 1 picks GIF and any other value picks MP4.
     */
    fun startGeneration() {
        val aspect = VideoPrefs.getAspect(requireContext())
        val w = (aspect * 640).toInt()
        val h = 640
        // Fall back to GIF when the encoder cannot handle this frame size
        mIsGif = if (!EncoderSupport.isSupported(w, h, 15)) {
            true
        } else {
            val fileFormat = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("file_format", 0)
            fileFormat == 1
        }

        // Both players stay hidden until the new output is ready.
        videoView?.visibility = VideoView.INVISIBLE
        gifImageView?.visibility = ImageView.INVISIBLE

        isGenerating = true
        stopRequested = false

        // DispatchRunnable runs on a new thread rather than the UI thread; the generate methods
        // post their view changes through runOnUiThread.
        val mThread = Thread(DispatchRunnable(1, this))
        mThread.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onPause() {
        isPaused = true
        synchronized(lock) {
            isPaused = false
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        videoView = view.findViewById(R.id.video_view)
        gifImageView = view.findViewById(R.id.gifImageView)
        playButton = view.findViewById(R.id.play)
        progressBar = view.findViewById(R.id.progressBar)
        progressText = view.findViewById(R.id.progressText)

        // Both generators report progress on a 0 to 100 scale.
        val bar = progressBar!!
        bar.max = 100

        // Toggles playback. It starts only when nothing is playing and the progress bar is hidden;
        // any other state pauses. The drawable cast uses the same API-level test that showGif used
        // to create the drawable.
        playButton?.setOnClickListener {
            val bar = progressBar!!
            if ((mIsGif || !videoView!!.isPlaying) && bar.visibility == ProgressBar.INVISIBLE) {
                if (mIsGif) {
                    if (ANDROID_P_VERSION_OR_HIGHER) {
                        (animatedDrawable as AnimatedImageDrawable).start()
                    } else {
                        (animatedDrawable as pl.droidsonroids.gif.GifDrawable).start()
                    }
                } else {
                    videoView!!.start()
                }
                playButton!!.isEnabled = false
                playButton!!.setImageResource(R.drawable.ic_baseline_pause_24)
                playButton!!.alpha = 1f
                playButton!!.isEnabled = true
            } else {
                if (mIsGif) {
                    if (ANDROID_P_VERSION_OR_HIGHER) {
                        (animatedDrawable as AnimatedImageDrawable).stop()
                    } else {
                        (animatedDrawable as pl.droidsonroids.gif.GifDrawable).stop()
                    }
                } else {
                    videoView!!.pause()
                }
                playButton!!.isEnabled = false
                playButton!!.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                playButton!!.alpha = 1f
                playButton!!.isEnabled = true
            }
        }

        // A run starts each time the view is created, and an up-to-date output file is reused
        // instead of being rendered again.
        startGeneration()

        val activity = requireActivity()
        val mAdView = AdView(activity)
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        mAdView.setAdSize(AdSize.BANNER)
        // The ad goes into the activity's adsplace container; if the activity has no such view,
        // the ad is neither added nor loaded.
        val adLayout = activity.findViewById<LinearLayout>(R.id.adsplace)
        adLayout?.apply {
            addView(mAdView)

            val gdprConsent = PreferenceManager.getDefaultSharedPreferences(activity).getInt("gdprconsent", -1)
            // A stored gdprconsent of 0 adds the "npa" = "1" extra for AdMobAdapter. Any other
            // value, including the -1 default when the preference is unset, sends a plain request.
            val adRequest = if (gdprConsent == 0) {
                val extras = Bundle()
                extras.putString("npa", "1")

                val builder = AdRequest.Builder()
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                builder.build()
            } else {
                AdRequest.Builder().build()
            }

            mAdView.loadAd(adRequest)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // 1311 matches the save request from onOptionsItemSelected; cancelled results and results
        // without data are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1311) {
            if (resultData != null && resultData.data != null) {
                try {
                    // Copies the generated file into the document the user picked, 1 KiB at a
                    // time. Both streams are closed, and a failure is shown in a toast.
                    FileInputStream(File(filePath)).use { fileInputStream ->
                        requireContext().contentResolver.openOutputStream(resultData.data!!).use { output ->
                            val buffer = ByteArray(1024)
                            var count: Int

                            // read returns -1 at end of file, which ends the loop; if the resolver
                            // gives a null stream, nothing is written.
                            while (fileInputStream.read(buffer).also { count = it } > 0) {
                                output?.write(buffer, 0, count)
                            }
                            output?.flush()
                        }
                    }
                } catch(e: Throwable) {
                    Toast.makeText(requireContext(), e.toString(), Toast.LENGTH_LONG).show()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData)
    }

    /**
     * Returns true when the output must be rebuilt: the file is missing, the parameters were saved
     * at or after the file's time, or the session's doc.dat changed at or after it. With no
     * lastparamsmodiftime stored, the Long.MAX_VALUE default makes every file stale. For example,
     * a file time of 1000 and a params time of 900 pass the second test, but a doc.dat time of
     * 1000 still counts as stale because the test is >=.
     */
    fun isParamsStale(file: File): Boolean {
        if (!file.exists()) return true

        val modifyFile = file.lastModified()

        val modifyParams = PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong("lastparamsmodiftime", Long.MAX_VALUE)
        if (modifyParams >= modifyFile) return true

        val session = SessionHolder.currentSession
        val modifyDoc = File(session.folder, "doc.dat").lastModified()
        return modifyDoc >= modifyFile
    }

    /**
     * Renders the GIF in two passes over the same frames, so each frame is generated twice: once
     * for the palette (progress 0–49) and once for encoding (progress 50–99).
     */
    fun generateGif() {

        val gifFile = AppUtils.getOutputFile(requireContext())
        filePath = gifFile.path

        // A file still newer than the settings and the document is shown as it is; a stale one is
        // deleted before rendering.
        if (gifFile.exists()) {
            if (!isParamsStale(gifFile)) {
                requireActivity().runOnUiThread(VideoLoadTask(this, gifFile))
                return
            }
            gifFile.delete()
        }


        val session = SessionHolder.currentSession
        val frameSize = MorphDocument.getFrameSize(requireContext())
        val fps = VideoPrefs.getVideoFps(requireContext())
        val duration = VideoPrefs.getVideoDuration(requireContext())
        val loop = VideoPrefs.isVideoLoop(requireContext())
        val includeOriginal = VideoPrefs.isIncludeInitial(requireContext())
        val dither = VideoPrefs.isGifDither(requireContext())
        val aspect = VideoPrefs.getAspect(requireContext())
        val gifPath = gifFile.path


        try {
            BitmapCache.clearPool()

            // Looping goes from the last face back to the first, which adds one transition: 3
            // faces give 3 transitions when looped and 2 otherwise. With 2 transitions, a duration
            // of 2 and 15 fps, frameCount is 60, and the extra original frame makes 61.
            val transitions = if (loop) session.count else session.count-1
            val frameCount = transitions * duration * fps


            val totalFramesCount = if (includeOriginal) frameCount + 1 else frameCount

            // First pass: build the palette from all frames
            for (i in 0 until totalFramesCount) {
                // Frame i is sampled at i / total, so the last frame stops just short of 1.0, as
                // with 60 / 61.
                val bitmap = session.getMorphedBitmap(i / totalFramesCount.toFloat(), frameSize, loop, includeOriginal, aspect)

                // A null bitmap is treated as running out of memory: the user is told, the
                // animator is ended and the run stops without reporting completion.
                if (bitmap == null) {
                    requireActivity().runOnUiThread { Toast.makeText(requireContext(), R.string.nomemoryforimage, Toast.LENGTH_LONG).show() }
                    BitmapCache.clearPool()
                    GifAnimator.instance.end()

                    BitmapCache.clearPool()
                    return
                }

                GifAnimator.instance.calcPalette(bitmap)

                // Integer division, so frame 30 of 61 gives 24.
                val progress = i * 50 / totalFramesCount

                var needBreak = false

                // isPaused is checked once per frame, so a pause ends the run within one frame,
                // leaving stopRequested set and the animator ended.
                if (isPaused) {
                    needBreak = true
                    stopRequested = true
                } else {
                    requireActivity().runOnUiThread(ProgressUpdater(this, progress))
                }

                if (needBreak) {
                    GifAnimator.instance.end()
                    BitmapCache.clearPool()
                    return
                }
            }

            // Second pass: write the frames
            for (i in 0 until totalFramesCount) {
                val bitmap =
                    session.getMorphedBitmap(i / totalFramesCount.toFloat(), frameSize, loop, includeOriginal, aspect)

                if (bitmap == null) {
                    requireActivity().runOnUiThread { Toast.makeText(requireContext(), R.string.nomemoryforimage, Toast.LENGTH_LONG).show() }
                    BitmapCache.clearPool()
                    GifAnimator.instance.end()
                    BitmapCache.clearPool()
                    return
                }

                if (i == 0) {
                    // The animator opens only after the palette pass has seen every frame. It uses
                    // the first frame's width and height, the fps setting, and the dither flag as
                    // 1 or 0.
                    GifAnimator.instance.start(bitmap.width, bitmap.height, gifPath, fps, if (dither) 1 else 0)
                }

                GifAnimator.instance.addFrame(bitmap)

                // Maps the second pass onto 50–99, so frame 30 of 61 gives 74.
                val progress = 50 + i * 50 / totalFramesCount

                var needBreak = false

                if (isPaused) {
                    needBreak = true
                    stopRequested = true
                } else {
                    requireActivity().runOnUiThread(ProgressUpdater(this, progress))
                }

                if (needBreak) {
                    GifAnimator.instance.end()
                    BitmapCache.clearPool()
                    return
                }
            }

            // Only a run that finishes every frame reaches CompletionTask, which receives the
            // finished file.
            GifAnimator.instance.end()

            requireActivity().runOnUiThread(CompletionTask(this, 1, gifFile))

            BitmapCache.clearPool()
        } catch (e: Exception) {
            // Uses activity?. so that a detached fragment drops the error instead of throwing
            // again inside the catch block.
            activity?.runOnUiThread(ErrorRunnable(this, 1, e))
        }

        catch (e: OutOfMemoryError) {
            requireActivity().runOnUiThread { Toast.makeText(requireContext(), R.string.nomemoryforimage, Toast.LENGTH_LONG).show() }

        }
    }

    /**
     * Encodes the session as MP4. It returns early when the fragment has no context and reuses an
     * up-to-date file. Otherwise it renders frames through FrameRenderer, either into VideoEncoder
     * or, for a bundled sound, into a VideoMuxer driven frame by frame here.
     */
    @Throws(IOException::class)
    fun generateVideo() {
        val context = context ?: return

        val videoFile = AppUtils.getOutputFile(context)
        filePath = videoFile.path

        if (videoFile.exists()) {
            if (!isParamsStale(videoFile)) {
                requireActivity().runOnUiThread(ResultRunnable(this, videoFile, 1))
                return
            }
            videoFile.delete()
        }

        val session = SessionHolder.currentSession
        // The label selects the sound: empty means none, a path inside the session folder means a
        // user sound, and anything else names a file under the Audio/ assets.
        val audio = session.label

        val fps = VideoPrefs.getVideoFps(requireContext())
        val config = VideoConfig(videoFile, fps)
        config.height = MorphDocument.getFrameSize(requireContext())

        val aspect = VideoPrefs.getAspect(requireContext())
        val frameSizePref = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("framesize", 0)
        // The framesize preference picks the base size: 1 gives 1080, 2 gives 2160, and anything
        // else gives 640. Width is that size times the aspect, so 1080 × 0.5625 = 607.5 truncates
        // to 607. Height comes separately from MorphDocument.getFrameSize.
        val frameSize = when(frameSizePref) {
            1 -> 1080
            2 -> 2160
            else -> 640
        }
        config.width = (frameSize * aspect).toInt()

        config.keyFrameInterval = 1

        config.frameRate = VideoPrefs.getVideoFps(requireContext())
        // Bitrate depends on height and scales with frame rate relative to 30 fps; height 1080 at
        // 15 fps gives 4,000,000 × 15 / 30 = 2,000,000.
        val bitrateInit = when {
            config.height >= 2160 -> 8_000_000
            config.height >= 1080 -> 4_000_000
            else -> 2_000_000
        }
        config.bitRate = (bitrateInit *  config.frameRate / 30.0).toInt()

        val duration = VideoPrefs.getVideoDuration(requireContext())
        val loop = VideoPrefs.isVideoLoop(requireContext())
        val includeOriginal = VideoPrefs.isIncludeInitial(requireContext())

        val transitions = if (loop) session.count else session.count-1
        // Same frame count as in generateGif, held as a Float because FrameRenderer divides by it.
        val frameCount = (transitions * duration * config.frameRate).toFloat()
        val totalFramesCount = if (includeOriginal) frameCount + 1 else frameCount

        val generator = VideoEncoder(requireContext(), config)
        generator.listener = object: EncoderListener {
            override fun onStart() {
                requireActivity().runOnUiThread(ProgressUpdater(this@VideoFragment, 0))
            }

            // Returns true when isPaused is set, after marking stopRequested; otherwise it posts
            // the percentage to the UI.
            override fun onProgress(progress: Int): Boolean {
                var needBreak = false

                if (isPaused) {
                    needBreak = true
                    stopRequested = true
                } else {
                    requireActivity().runOnUiThread(FragmentUpdateTask(this@VideoFragment, progress, 1))
                }

                if (needBreak) return true
                else return false
            }

            override fun onFinished(file: File) {
                requireActivity().runOnUiThread(VideoPlaybackStarter(this@VideoFragment, file))
            }

            override fun onError(e: IOException) {
            }

            // Errors from the UI post are swallowed, so a detached fragment does not throw out of
            // the encoder callback.
            override fun onComplete() {
                try {
                    requireActivity().runOnUiThread { showResult() }
                } catch (e: Throwable) {}
            }
        }

        // The renderer reads the aspect on every frame through the fragment's context, so the
        // fragment must stay attached while encoding runs.
        val renderer = FrameRenderer(totalFramesCount, config, loop, includeOriginal, this)
        BitmapCache.clearPool()

        if (audio.isEmpty()) {
            generator.start(renderer, totalFramesCount.toInt(), "")
        } else {
            val folder = session.folder!!
            // A label that starts with the session folder path is a user sound, passed to the
            // encoder as a file path.
            val isUserSound = audio.indexOf(folder) == 0

            if (isUserSound) {
                generator.start(renderer, totalFramesCount.toInt(), audio)
            } else {
                // Asset sounds are opened as a file descriptor from Audio/ plus the label.
                val audiofile = requireContext().assets.openFd("Audio/".plus(audio))

                // Encode the frames together with the bundled audio track
                val frames = totalFramesCount.toInt()
                Log.d("e", "Generating video")
                val encoderConfig = generator.config
                val muxer = VideoMuxer(generator.context, encoderConfig, audiofile)
                // The listener is driven by hand on this path: onStart first, then onProgress for
                // each frame as i × 100 / frames, then onComplete and onFinished with the output
                // file.
                generator.listener?.onStart()
                try {
                    muxer.prepare()
                } catch (e: IOException) {
                    Log.e("e", "Start Encoder Failed")
                    e.printStackTrace()
                    generator.listener?.onComplete()
                    generator.listener?.onError(e)
                    BitmapCache.clearPool()
                    return
                }
                for (i in 0 until frames) {
                    muxer.addFrame(renderer.getFrame(i))
                    generator.listener?.onProgress(i * 100 / frames)
                }
                // Video is finished before audio, and the audio extractor is released before the
                // writer is closed.
                muxer.finishVideo()
                muxer.finishAudio()
                muxer.audioExtractor?.release()
                muxer.writer.close()
                generator.listener?.onComplete()
                val listener = generator.listener
                val outputFile = generator.outputFile
                listener?.onFinished(outputFile)

                val extractor = MediaExtractor()
                extractor.setDataSource(encoderConfig.file.path)
                val trackCount = extractor.trackCount
                for (track in 0 until trackCount) {
                    val trackFormat = extractor.getTrackFormat(track)
                    val mime = trackFormat.getString("mime")
                    if (mime != null && mime.startsWith("video/")) {
                        trackFormat.getInteger("max-input-size")
                        trackFormat.getInteger("frame-rate")
                    }
                    trackFormat.getLong("durationUs")
                }
                extractor.release()
            }
        }

        // The bitmap pool is cleared after both encoder paths.
        BitmapCache.clearPool()

        return
    }

    /**
     * Shows the spinner and hides the player and play button. When a GIF is being made for a
     * session with a sound label, it also shows gifaudiowarning, since a GIF carries no audio.
     */
    fun showProgress() {
        progressBar!!.visibility = ProgressBar.VISIBLE
        gifImageView!!.visibility = ImageView.INVISIBLE

        if (mIsGif) {
            if (SessionHolder.currentSession.label.isNotEmpty()) {
                progressText?.visibility = TextView.VISIBLE
                progressText?.setText(R.string.gifaudiowarning)
            }
        }

        playButton?.visibility = ImageButton.INVISIBLE
    }

    /**
     * Decodes the file with ImageDecoder on Android P and later and with GifDrawable below that,
     * starts the animation at once, and then switches the views to the result state.
     */
    fun showGif(file: File) {
        if (ANDROID_P_VERSION_OR_HIGHER) {
            animatedDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file))

            gifImageView!!.setImageDrawable(animatedDrawable)
            gifImageView!!.invalidate()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (animatedDrawable as AnimatedImageDrawable).start()
            }
        } else {
            animatedDrawable = pl.droidsonroids.gif.GifDrawable(file)

            gifImageView!!.setImageDrawable(animatedDrawable)
            gifImageView!!.invalidate()

            (animatedDrawable as pl.droidsonroids.gif.GifDrawable).start()
        }

        showResult()
    }

    /**
     * Skips the view changes when the fragment has no view, as when a posted callback runs after
     * the view was destroyed.
     */
    fun showResult() {
        val view = this.view
        if (view != null) {
            progressBar?.visibility = ProgressBar.INVISIBLE
            gifImageView?.visibility = ImageView.VISIBLE
            progressText?.visibility = ImageView.INVISIBLE
            playButton?.visibility = ImageButton.VISIBLE
        }
    }
}
