/*
 * Only callbacks are declared here; the implementer decides what each edit triggers, and a drag
 * passes the picked-up item holder.
 */
package app.animation;

import com.calroren.facemorphing.MorphItemAdapter;

/**
 * Callbacks of the image strip: an image removed, an image moved to a new position, and a drag started.
 */
public interface StripChangeListener {
    void onItemRemoved();

    void onItemMoved(int imageIndex);

    void onStartDrag(MorphItemAdapter.ItemViewHolder itemViewHolder);
}
