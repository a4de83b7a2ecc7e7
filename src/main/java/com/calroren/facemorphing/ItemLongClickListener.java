/*
 * A long press on a strip item starts a drag by handing its view holder to the adapter's change
 * listener, and returns true to consume the press.
 */
package com.calroren.facemorphing;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final MorphItemAdapter.ItemViewHolder holder;
    public final MorphItemAdapter adapter;

    public ItemLongClickListener(MorphItemAdapter adapter, MorphItemAdapter.ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.changeListener.onStartDrag(holder);
        return true;
    }
}
