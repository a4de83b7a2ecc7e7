/*
 * Supplies the video encoder with morph frames across the images of the shared MorphDoc, using one
 * window of aFPS*aSPI frames per image pair. It can add intro and outro frames built from the
 * first image's initial bitmap. One MorphDoc render session stays open for the current pair and is
 * restarted when the frame index moves to another pair. Progress in percent goes through an
 * optional Handler.
 */
package com.calroren.facemorphing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class GetFrame implements  VideoEncoder.GetFrame {
    int mFrames;
    int mFramesBetweenImages;
    boolean mLoop;
    boolean mInitial;
    Activity mContext;
    int mCurFirst = -1;
    Handler progressHandler ;



    /**
     * Let W = aFPS*aSPI and n = the number of images. Looping gives n*W frames, plus 2*W with the
     * intro; otherwise (n-1)*W, plus W with the intro. For example, at 30 fps, 2 s and 3 images:
     * 180 or 300 frames when looping, 120 or 180 when not.
     */
    GetFrame( int aFPS, int aSPI, boolean aLoop, boolean aInitial, Activity aCon, Handler aProgress, boolean aSimple){
        mLoop = aLoop;
        mInitial = aInitial;
        mContext = aCon;
        int images = MorphDoc.getInstance().numImages();
        mFramesBetweenImages = aFPS*aSPI;
        progressHandler=aProgress;
        if (aLoop){
            mFrames = mFramesBetweenImages*images;
            if (mInitial){
                mFrames +=(2*mFramesBetweenImages);
            }
        }else{
            mFrames = mFramesBetweenImages*(images-1);
            if (mInitial){
                mFrames +=(mFramesBetweenImages);
            }
        }
        mCurFirst = 0;
        MorphDoc.getInstance().startRender(mCurFirst, aCon, aSimple);
    }

    /**
     * Maps a position in the window to a color weight. The weight is 0 over the first quarter, 1
     * over the last quarter and rises linearly between them; for example, 30 of 60 gives 0.5.
     */
    static double getColorProp( int aIndex, int aFrames){
        double color =  (double)aIndex/ (double)aFrames;
        if (color <= 0.25){
            color = 0;
        }
        else if (color>=0.75) {
            color = 1.0;
        }
        else
        {
            color = 2.0*(color- 0.25);
        }

        return color;
    }

    @Override
    public Bitmap getFrame( int aIndex, boolean aSimple) {
        if (MorphDoc.getInstance().numImages() ==0) return  null;

        // Past the last frame, arg1 101 is sent to the handler and null is returned. A failed
        // render further down sends 1001 instead.
        if (aIndex>= mFrames){
            if (progressHandler!=null) {
                Message msg = progressHandler.obtainMessage();
                msg.arg1 = 101;
                progressHandler.sendMessage(msg);
            }
            return  null;
        }
        if (mInitial) {
            if (aIndex < mFramesBetweenImages) {

                if (progressHandler != null) {
                    Message msg = progressHandler.obtainMessage();
                    msg.arg1 = aIndex *100/mFrames;
                    progressHandler.sendMessage(msg);
                }

                return renderInitial(aSimple, aIndex);
            }else if (aIndex>= MorphDoc.getInstance().numImages()*mFramesBetweenImages+ mFramesBetweenImages) {

                if (progressHandler != null) {
                    Message msg = progressHandler.obtainMessage();
                    msg.arg1 = aIndex *100/mFrames;
                    progressHandler.sendMessage(msg);
                }

                return renderInitial( aSimple, mFrames-aIndex-1);
            }
            aIndex = aIndex - mFramesBetweenImages;
        }

        // The modulo wraps the pair index when looping, so the final window starts from the last
        // image.
        int first=(aIndex /mFramesBetweenImages)% MorphDoc.getInstance().numImages();
        int inWindow = aIndex % mFramesBetweenImages;

        // Only one render session is open at a time; it is rebuilt whenever a new pair begins.
        if (first != mCurFirst){
              MorphDoc.getInstance().stopRender();
            MorphDoc.getInstance().startRender(first, mContext, aSimple);
            mCurFirst = first;
        }
        Bitmap res;
        if (aSimple){

            res = MorphDoc.getInstance().render(inWindow, mFramesBetweenImages+1, getColorProp(inWindow, mFramesBetweenImages), (double)inWindow/(double)(mFramesBetweenImages));
        }else {
            res = MorphDoc.getInstance().render(inWindow, mFramesBetweenImages+1, getColorProp(inWindow, mFramesBetweenImages), (double)inWindow/(double)(mFramesBetweenImages));
        }

        if (res == null){

            if (progressHandler!=null) {
                Message msg = progressHandler.obtainMessage();
                msg.arg1 = 1001;
                progressHandler.sendMessage(msg);
            }
            return  null;
        }
        if (progressHandler!=null) {
            Message msg = progressHandler.obtainMessage();
            // Adds back the intro offset removed above so the percentage counts from the true
            // frame index.
            msg.arg1 = (mInitial ? aIndex + mFramesBetweenImages : aIndex)*100/mFrames;
            progressHandler.sendMessage(msg);

        }
        return  res;
    }

    private Bitmap renderInitial(boolean aSimple, int aIndex) {

        Bitmap res;

          res = MorphDoc.getInstance().mImages.get(0).getInitialBitmap( mContext, (float)aIndex/mFramesBetweenImages, aSimple);
        return  res;
    }

    @Override
    public void stop() {




        MorphDoc.getInstance().stopRender();

    }
}
