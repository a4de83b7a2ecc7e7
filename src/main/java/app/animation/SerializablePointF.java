package app.animation;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Marks PointF as Serializable and adds no fields of its own.
 */
public final class SerializablePointF extends PointF implements Serializable {
    public SerializablePointF(float x, float y) {
        super(x, y);
    }
}
