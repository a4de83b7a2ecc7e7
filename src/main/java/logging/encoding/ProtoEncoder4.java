/*
 * A singleton ObjectEncoder for Message4, with a one-time static block that runs on class load.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder4 implements ObjectEncoder<Message4> {
    public static final ProtoEncoder4 INSTANCE = new ProtoEncoder4();

    static {
        // A single tag-1 ProtobufAnnotation passes through p_2.d, then y_2.e with 2, then p_2.f.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)));
    }

    /**
     * No argument is read before the throw.
     */
    @Override
    public final void encode(Message4 message4, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
