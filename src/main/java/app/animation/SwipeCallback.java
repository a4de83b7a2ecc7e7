package app.animation;

import android.content.Context;

/**
 * Called by SwipeTouchCallback: onItemMove from onMove() and onItemClear from onSwiped().
 */
public interface SwipeCallback {
    public void onItemMove(int fromPosition, int toPosition);

    public void onItemClear(Context context, int position);
}
