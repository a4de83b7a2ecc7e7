package app.animation;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Marks PointF as Serializable and adds no fields of its own. PointF itself is not Serializable, so
 * its x and y are written and read here.
 */
public final class SerializablePointF extends PointF implements Serializable {
    public SerializablePointF(float x, float y) {
        super(x, y);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat());
    }
}
