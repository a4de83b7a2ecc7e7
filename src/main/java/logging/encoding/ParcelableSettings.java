/*
 * Parcelable value holding transform and layout numbers plus arrays of points and layers. It is
 * written as one header-delimited block of numbered fields and rebuilt through CREATOR.
 */
package logging.encoding;

import android.os.Parcel;
import android.os.Parcelable;
import h4.AbstractParcelable;
import u4.FragmentResultPublisher;

public final class ParcelableSettings extends AbstractParcelable {
    /**
     * Rebuilding must read the same numbered fields that writeToParcel writes, or values land in
     * the wrong fields.
     */
    public static final Parcelable.Creator<ParcelableSettings> CREATOR = new ParcelableSettingsCreator();

    public final int type;
    public final int flags;
    public final float scale;
    public final float offsetX;
    public final float offsetY;
    public final float rotation;
    public final float pivotX;
    public final float pivotY;
    public final float alpha;
    /**
     * Both array fields are written as typed arrays, so each element is written with the parcel
     * flags passed in.
     */
    public final ParcelPoint[] points;
    public final float depth;
    public final float spacing;
    public final float radius;
    public final ParcelLayer[] layers;
    public final float weight;

    public ParcelableSettings(int type, int flags, float scale, float offsetX, float offsetY,
                              float rotation, float pivotX, float pivotY, float alpha, ParcelPoint[] points,
                              float depth, float spacing, float radius, ParcelLayer[] layers, float weight) {

        this.type = type;
        this.flags = flags;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.rotation = rotation;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.alpha = alpha;
        this.points = points;
        this.depth = depth;
        this.spacing = spacing;
        this.radius = radius;
        this.layers = layers;
        this.weight = weight;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // The value returned here is needed by finishObjectHeader, so every field write has to sit
        // between these two calls.
        int header = FragmentResultPublisher.beginObjectHeader(dest, 20293);
        FragmentResultPublisher.writeInt(dest, 1, type);
        // The field this.flags is written here; the flags parameter only goes to the typed-array
        // writes.
        FragmentResultPublisher.writeInt(dest, 2, this.flags);
        FragmentResultPublisher.writeFloat(dest, 3, this.scale);
        FragmentResultPublisher.writeFloat(dest, 4, this.offsetX);
        FragmentResultPublisher.writeFloat(dest, 5, this.offsetY);
        FragmentResultPublisher.writeFloat(dest, 6, this.rotation);
        FragmentResultPublisher.writeFloat(dest, 7, this.pivotX);
        FragmentResultPublisher.writeFloat(dest, 8, this.pivotY);
        // Field ids follow write order, not constructor order: alpha, the ninth constructor
        // argument, is written as id 14, and points as id 9.
        FragmentResultPublisher.writeTypedArray(dest, 9, this.points, flags);
        FragmentResultPublisher.writeFloat(dest, 10, this.depth);
        FragmentResultPublisher.writeFloat(dest, 11, this.spacing);
        FragmentResultPublisher.writeFloat(dest, 12, this.radius);
        FragmentResultPublisher.writeTypedArray(dest, 13, this.layers, flags);
        FragmentResultPublisher.writeFloat(dest, 14, this.alpha);
        FragmentResultPublisher.writeFloat(dest, 15, this.weight);
        FragmentResultPublisher.finishObjectHeader(dest, header);
    }

}
