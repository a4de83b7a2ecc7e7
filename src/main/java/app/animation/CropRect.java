/*
 * Only the four float edges make up the stream form, so readObject must read them back in the
 * order writeObject wrote them.
 */
package app.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Crop bounds of a FaceCrop: a RectF that is written with the FaceCrop into doc.dat. RectF itself
 * is not Serializable, so its four edges are written and read here.
 */
public final class CropRect extends RectF implements Serializable {
    public CropRect(Rect r) {
        super(r);
    }

    public CropRect(RectF r) {
        super(r);
    }

    public CropRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    /**
     * Because RectF is not Serializable, its no-argument constructor runs first on reading and
     * gives an empty rect, which set then fills with the four edges.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
}
