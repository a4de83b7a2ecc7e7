/*
 * Gives ImageZoomController a non-null DismissListener whose drag, dismiss and dismiss-cancel
 * callbacks all have empty bodies, so calls through it have no effect.
 */
package app.animation;

import android.widget.ImageView;

/**
 * DismissListener that ignores all callbacks.
 */
public final class ImageViewCallbackAdapter implements ImageZoomController.DismissListener {


    @Override
    public void onDragChanged(ImageView view) {
    }

    @Override
    public void onDismiss(ImageView view) {
    }

    @Override
    public void onDismissCancel(ImageView view) {
    }
}
