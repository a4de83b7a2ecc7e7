/*
 * A timer task that, on each tick, posts a call to refresh to the fragment's activity UI thread,
 * using the fragment's current value as read when the posted code runs.
 */
package app.animation;

import com.calroren.facemorphing.MorphFragment;

import java.util.TimerTask;

public final class PeriodicUiTask extends TimerTask {
    public final MorphFragment owner;

    @Override
    public void run() {
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.refresh(owner.current);
            }
        });
    }

    public PeriodicUiTask(MorphFragment morphFragment) {
        super();
        this.owner = morphFragment;
    }
}
