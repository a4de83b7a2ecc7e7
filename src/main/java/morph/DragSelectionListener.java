/*
 * The hooks take no arguments, so each item decides how it looks when picked up and when released.
 */
package morph;

/**
 * A strip item that shows when it is picked up for a drag or swipe and when it is let go
 * (called by SwipeTouchCallback, implemented by MorphItemAdapter.ItemViewHolder).
 */
public interface DragSelectionListener {
    void refreshSelection();

    void clearSelection();
}
