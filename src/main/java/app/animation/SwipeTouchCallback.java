package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.facemorphing.MorphItemAdapter;

/**
 * Drag and swipe handling for the items of a {@link RecyclerView}.
 */
public final class SwipeTouchCallback extends androidx.recyclerview.widget.n_2.d_2 {
    public final SwipeCallback callback;

    public SwipeTouchCallback(MorphItemAdapter morphItemAdapter) {
        this.callback = morphItemAdapter;
    }

    /**
     * Swiping left/right is forbidden
     */
    @Override
    public int b(RecyclerView recyclerView) {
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
        return androidx.recyclerview.widget.n_2.d_2.d(dragFlags, swipeFlags);
    }

    /**
     * Items can be dragged on to each other
     */
    @Override
    public boolean f(RecyclerView.b0_2 viewHolder, RecyclerView.b0_2 target) {
        // Only holders with equal m may be moved onto each other. Otherwise the move is refused
        // and onItemMove is not called.
        if (viewHolder.m != target.m) {
            return false;
        }
        int fromPosition = viewHolder.h();
        int toPosition = target.h();
        this.callback.onItemMove(fromPosition, toPosition);
        return true;
    }

    /**
     * Marks the holder once it gets picked up
     */
    @Override
    public void g(RecyclerView.b0_2 viewHolder, int actionState) {
        // Any nonzero action state marks the holder. State 0 leaves it unchanged.
        if (actionState != 0 && (viewHolder instanceof SwipeViewHolder)) {
            ((SwipeViewHolder) viewHolder).markSelected();
        }
    }

    @Override
    public void e(Canvas canvas, RecyclerView recyclerView, RecyclerView.b0_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == 1) {
            View view = viewHolder.h;
            // The holder fades as it slides. For example, width 400 and dX 100 give alpha 0.75,
            // and dX of ±400 gives 0.
            float alpha = 1.0f - Math.abs(dX) / (float) view.getWidth();
            view.setAlpha(alpha);
            view.setTranslationX(dX);
        } else {
            // For every other action state, the default drawing is kept.
            super.e(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Undo any changes made
     */
    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        super.a(recyclerView, viewHolder);
        // This restores the alpha that e() lowered, after the default cleanup has run.
        viewHolder.h.setAlpha(1.0f);
        if (viewHolder instanceof SwipeViewHolder) {
            ((SwipeViewHolder) viewHolder).resetState();
        }
    }

    @Override
    public void h(RecyclerView.b0_2 viewHolder) {
        // The position is read before the callback, so it reflects the holder's place when the
        // swipe ended.
        int position = viewHolder.h();
        final Context context = viewHolder.h.getContext();
        callback.onItemClear(context, position);
    }
}
