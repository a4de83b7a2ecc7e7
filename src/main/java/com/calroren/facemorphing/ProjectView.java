/*
 * A list-item view that summarises a saved morph project. It shows a thumbnail of the first frame
 * in the left third, the last frame in the middle third and frame-count and date text in the right
 * third, with a filmstrip drawable drawn over the whole view. setUri takes the project once: it
 * builds the text synchronously and then starts LoadBitmaps, which fills the two bitmap fields off
 * the UI thread and invalidates when it finishes. onSizeChanged lays out the three target
 * rectangles, and the two setBm*Rect helpers work out the source crops that onDraw uses.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;

public class ProjectView extends View {
    /**
     * Once this is set, setUri ignores all later calls.
     */
    Uri mUri = null;
    Bitmap mBitmap1 = null;
    /**
     * Stays null for a project with a single frame.
     */
    Bitmap mBitmap2 = null;
    String mStrText = null;
    RectF mRc1 = null;
    Rect mRcText = null;
    RectF mRc2 = null;
    /**
     * Source rectangles inside each bitmap. They are computed on resize, or lazily in onDraw if
     * the bitmap arrives after layout.
     */
    Rect mRcBm1 = null;
    Rect mRcBm2 =null;
    VectorDrawableCompat filmStrip = null;
    Paint textPaint = new Paint();

    public ProjectView(Context context) {
        super(context);
        float textsize = 12*getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textsize);
        try {
            // If the drawable cannot be created, onDraw skips the overlay.
            filmStrip = VectorDrawableCompat.create(getContext ().getResources (), R.drawable.ic_filmstrip, null);
        } catch(Exception e) {
            filmStrip = null;
        }
    }

    // crops the bitmap's centre to the aspect ratio of the target rectangle
    private void setBm1Rect()
    {
        if(mBitmap1 != null && mRc1 != null) {
            int bmw = mBitmap1.getWidth();
            int bmh = mBitmap1.getHeight();
            float widtho = mRc1.width();
            float heighto = mRc1.height();
            // The bitmap is wider than the target, so its sides are trimmed. For example, a
            // 400x300 bitmap drawn into a 100x150 target gives 60000 > 30000, so width =
            // 300*100/150 = 200, left = 100, and the source rect is (100,0,300,300).
            if (bmw * heighto > bmh * widtho) {
                int width = (int) (bmh * widtho / heighto);
                int left = (mBitmap1.getWidth() - width) / 2;
                mRcBm1 = new Rect(left, 0, left + width, mBitmap1.getHeight());
            } else {
                int height = (int) (bmw * heighto / widtho);
                int top = (mBitmap1.getHeight() - height) / 2;
                mRcBm1 = new Rect(0, top, mBitmap1.getWidth(), top + height);
            }
        }
    }
    /**
     * Same centre crop as setBm1Rect, applied to the last-frame bitmap and the middle target.
     */
    private void setBm2Rect()
    {
        if(mBitmap2 != null && mRc2 != null) {
            int bmw = mBitmap2.getWidth();
            int bmh = mBitmap2.getHeight();
            float widtho = mRc2.width();
            float heighto = mRc2.height();
            if (bmw * heighto > bmh * widtho) {
                int width = (int) (bmh * widtho / heighto);
                int left = (mBitmap2.getWidth() - width) / 2;
                mRcBm2 = new Rect(left, 0, left + width, mBitmap2.getHeight());
            } else {
                int height = (int) (bmw * heighto / widtho);
                int top = (mBitmap2.getHeight() - height) / 2;
                mRcBm2 = new Rect(0, top, mBitmap2.getWidth(), top + height);
            }
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each panel is inset by h/7 top and bottom and by h/32 at the sides. For example, w=600
        // and h=224 give insets of 32 and 7, so mRc1 = (7,32,193,192).
        int height = (int)(h/7);
        int borderx = (int)(h/32);
        mRc1 =new RectF(0, 0, w/3, h);
        mRc1 .inset (borderx, height );
        mRc2 = new RectF(w/3, 0, w*2/3, h);
        mRc2.inset(borderx, height);
        mRcText = new Rect(w*2/3, 0, w, h);
        mRcText.inset(borderx, height);

        // The crops are recomputed because a new target aspect ratio changes the centre crop.
        if(mBitmap1 != null && mRc1 != null) {
            setBm1Rect();
        }
        if(mBitmap2 != null && mRc2 !=null) {
            setBm2Rect();
        }

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mBitmap1 != null && mRc1 != null) {
            // The bitmaps are set by the background task without their crops, so a missing crop is
            // computed here.
            if(mRcBm1 == null)
                setBm1Rect();
            canvas.drawBitmap(mBitmap1, mRcBm1, mRc1, null);
        }
        if(mBitmap2 != null && mRc2 !=null) {
            if(mRcBm2 == null)
                setBm2Rect();
            canvas.drawBitmap(mBitmap2, mRcBm2, mRc2, null);
        }
        // mRcText.top is used as the first baseline, and each line moves down by ascent plus
        // descent. The text begins with two newlines, so the first two drawn lines are empty.
        if(mStrText != null) {
            int left = mRcText.left;
            int top = mRcText.top;
            float textheight = -textPaint.ascent() + textPaint.descent();

            String[] lines = mStrText.split("\n");
            for (String line : lines) {
                canvas.drawText(line, left, top, textPaint);
                top += textheight;
            }
        }
        int w = getWidth();
        int h = getHeight();
        // The overlay is drawn last and stretched to the full view, so it sits on top of both
        // images and the text.
        if(filmStrip != null) {
            filmStrip.setBounds(0,0, w, h);
            filmStrip.draw (canvas);
        }
    }
    /**
     * An inner class, so doInBackground writes the enclosing view's bitmap fields directly.
     * onPostExecute then redraws on the UI thread.
     */
    class LoadBitmaps extends AsyncTask<Uri, Void, Void> {


        private Context mContext;
        private DocsAdapter mAdapter;
        private int mPosition;

        public LoadBitmaps(Context context, DocsAdapter adapter, int position) {
            mContext = context;
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected Void doInBackground(Uri... params) {
            // Returning early leaves both bitmaps null, so onDraw draws only the text and the
            // overlay.
            MorphDoc doc = MorphDoc.create(mContext, params[0]);
            if(doc == null) {
                return null;
            }
            int framesize = doc.mImages.size();
            if(framesize == 0) {
                return null;
            }
            // A stored thumbnail is preferred. A thumbnail that cannot be read falls back to the
            // frame's small bitmap.
            if(doc.mThumb1Uri != null) {
                // Only an IOException (including a missing file) triggers the fallback. Data that
                // cannot be decoded leaves mBitmap1 null, because decodeStream returns null
                // instead of throwing.
                try (InputStream in = mContext.getContentResolver().openInputStream(doc.mThumb1Uri)) {
                   mBitmap1 = BitmapFactory.decodeStream(in);
                } catch (IOException ex) {
                    mBitmap1 = doc.mImages.get(0).getSmallBitmap (mContext);
                }
            } else
                mBitmap1 = doc.mImages.get(0).getSmallBitmap(mContext);

            // A single-frame project shows only the left image.
            if(framesize == 1)
                return null;

            if(doc.mThumb2Uri != null) {
                try (InputStream in = mContext.getContentResolver().openInputStream(doc.mThumb2Uri)) {
                    mBitmap2 = BitmapFactory.decodeStream(in);
                } catch (IOException ex) {
                    // The last frame is at index framesize-1, for example index 5 of 6 frames.
                    mBitmap2 = doc.mImages.get(framesize -1).getSmallBitmap (mContext);
                }
            } else
                mBitmap2 = doc.mImages.get(framesize-1).getSmallBitmap (mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
        }
    }
    /**
     * Loads the document a second time, on the calling thread. A creation or modified date is
     * added only when it is non-null and non-zero, and it is formatted with the default locale's
     * date style.
     */
    private String getText()
    {
        MorphDoc doc = MorphDoc.create(getContext(), mUri);
        if(doc == null) {
            return "";
        }
        String str = "\n\n " + getContext().getString(R.string.frames) + " " + doc.mImages.size()+"\n";
        if(doc.mCreationTime != null && doc.mCreationTime.longValue() != 0) {
            str += ( " " + getContext ().getString (R.string.created) + "\n ")+
                DateFormat.getDateInstance().format(doc.mCreationTime) + "\n";
        }
        if(doc.mModifiedTime != null && doc.mModifiedTime.longValue() != 0) {
            str += ( " " + getContext ().getString (R.string.modified) + "\n ")+
                    DateFormat.getDateInstance ().format(doc.mModifiedTime);
        }
        return str;
    }
    /**
     * Only the first call has any effect, whatever uri later calls pass. The text is built before
     * the bitmap load starts.
     */
    public void setUri(Context context, Uri uri, DocsAdapter adapter, int position) {
        if(mUri == null) {
            mUri = uri;
            mStrText = getText();
            new LoadBitmaps(context, adapter, position).execute(uri);
        }
    }
    public Uri getUri() { return mUri; }
}
