package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.facemorphing.MorphItemAdapter;

import morph.DragSelectionListener;

/**
 * Drag and swipe handling for the items of a {@link RecyclerView}.
 */
public final class SwipeTouchCallback extends ItemTouchHelper.Callback {
    public final SwipeCallback callback;

    public SwipeTouchCallback(MorphItemAdapter morphItemAdapter) {
        this.callback = morphItemAdapter;
    }

    /**
     * Swiping left/right is forbidden
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags;
        int dragFlags;
        // Grid layouts get drag flags 15 and no swipe. Other layouts get drag flags 12 and swipe
        // flags 3.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = 15;
            swipeFlags = 0;
        } else {
            swipeFlags = 3;
            dragFlags = 12;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Items can be dragged on to each other
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only holders of the same view type may be moved onto each other. Otherwise the move is refused
        // and onItemMove is not called.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        this.callback.onItemMove(fromPosition, toPosition);
        return true;
    }

    /**
     * Marks the holder once it gets picked up
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any nonzero action state marks the holder. State 0 leaves it unchanged.
        if (actionState != 0 && (viewHolder instanceof DragSelectionListener)) {
            ((DragSelectionListener) viewHolder).refreshSelection();
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == 1) {
            View view = viewHolder.itemView;
            // The holder fades as it slides. For example, width 400 and dX 100 give alpha 0.75,
            // and dX of ±400 gives 0.
            float alpha = 1.0f - Math.abs(dX) / (float) view.getWidth();
            view.setAlpha(alpha);
            view.setTranslationX(dX);
        } else {
            // For every other action state, the default drawing is kept.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Undo any changes made
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // This restores the alpha that onChildDraw() lowered, after the default cleanup has run.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof DragSelectionListener) {
            ((DragSelectionListener) viewHolder).clearSelection();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read before the callback, so it reflects the holder's place when the
        // swipe ended.
        int position = viewHolder.getAdapterPosition();
        final Context context = viewHolder.itemView.getContext();
        callback.onItemClear(context, position);
    }
}
