/*
 * Renders one animation frame by asking the current session for a morphed bitmap at the fraction
 * of the animation that matches the frame index.
 */
package com.calroren.facemorphing

import android.graphics.Bitmap

import app.animation.SessionHolder
import app.animation.VideoPrefs

import video.VideoConfig

class FrameRenderer(private val frameCount: Float,
                    private val config: VideoConfig,
                    private val loop: Boolean,
                    private val includeInitial: Boolean,
                    private val fragment: VideoFragment) {

    /**
     * Frame i is sampled at i / frameCount, so 30 of 61 gives about 0.49; a null bitmap throws at
     * the return.
     */
    fun getFrame(i: Int): Bitmap {
        val bitmap = SessionHolder.currentSession.getMorphedBitmap(
            i / frameCount,
            config.height,
            loop,
            includeInitial,
            VideoPrefs.getAspect(fragment.requireContext())
        )

        return bitmap!!
    }
}
