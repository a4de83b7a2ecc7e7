/*
 * A runtime implementation of the Protobuf annotation that carries only a tag. Equality, hashing
 * and the text form combine that tag with IntEncoding.DEFAULT, so two instances with the same tag
 * compare equal and hash alike.
 */
package logging.encoding;

public final class ProtobufAnnotation implements Protobuf {
    public final int tag;

    @Override
    public final boolean equals(Object o) {
        return this == o ? true : o instanceof Protobuf && this.tag == ((ProtobufAnnotation) o).tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    public ProtobufAnnotation(int tag) {
        this.tag = tag;
    }

    @Override
    public final Class annotationType() {
        return Protobuf.class;
    }

    @Override
    public final int hashCode() {
        return (14552422 ^ this.tag) + (IntEncoding.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
