/*
 * A ViewPager whose pages are MorphImageView instances tagged with their position as a decimal
 * string. It retries measurement once after an IllegalStateException, hands horizontal scroll
 * checks to those page views, and adds wrap-around stepping. moveLeft and moveRight pick the
 * neighbouring index, jump there with setCurrentItem, then call update, which notifies the adapter
 * and then gives every live page its index again through updateAllViews.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MyZoomViewPager extends ViewPager {

    public MyZoomViewPager(Context context) {
        super(context);
    }

    public MyZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On IllegalStateException the adapter is told its data changed and measurement runs once
        // more; that second call has no catch. With no adapter the exception is dropped and
        // nothing is measured on this pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            PagerAdapter adapter = getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();  // force update and retry
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The delta is negated because the sign of the pager's drag delta is the opposite of the
        // scroll direction the view's check takes.
        if (v instanceof MorphImageView) {
            return ((MorphImageView)v).canScrollHorizontallyFroyo(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Each page is found by a tag equal to its position ("0", "1", …) and given that position
     * again as its index.
     */
    public void updateAllViews()
    {
        PagerAdapter a = getAdapter();
        if(a == null)
            return;
        int count = a.getCount();
        for(int i = 0; i < count; ++i) {
            MorphImageView zv = findViewWithTag(Integer.toString(i));
            if(zv != null)  // if this was called before page views were created there won't be anything to set
            {
                zv.setIndex(i);
            }
        }
    }

    /**
     * The adapter is notified before re-indexing so the indexes match the pages the adapter now
     * reports.
     */
    public void update()
    {
        PagerAdapter a = getAdapter();
        if(a != null)
            a.notifyDataSetChanged();
        updateAllViews();
    }

    public void moveLeft()
    {
        int item = getCurrentItem();
        PagerAdapter a = getAdapter();
        if(a == null)
            return;

        int newItem;
        // Wraps backwards: with 5 pages, item 0 goes to 4.
        if(item == 0)    // if we're at the first frame, move to the last one
            newItem = a.getCount()-1;
        else
            newItem = item -1;

        setCurrentItem(newItem);

        update();
    }

    public void moveRight()
    {
        int item = getCurrentItem();
        PagerAdapter a = getAdapter();
        if(a == null)
            return;

        int newItem;
        // Wraps forwards: with 5 pages, item 4 goes to 0.
        if(item == a.getCount()-1)    // if we're at the last frame, move to the first one
            newItem = 0;
        else
            newItem = item + 1;

        setCurrentItem(newItem);

        update();
    }
}
