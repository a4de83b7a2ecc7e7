/*
 * A singleton ObjectEncoder for Message8. The static block runs once on class load, after INSTANCE
 * is created.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder8 implements ObjectEncoder<Message8> {
    public static final ProtoEncoder8 INSTANCE = new ProtoEncoder8();

    static {
        // Only one ProtobufAnnotation, with tag 1, is built. It passes through p_2.d, then y_2.e
        // with 2, 3 and 4 from the inside out, then p_2.f, whose result is unused.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)), 4)));
    }

    /**
     * The message and the context are ignored before the throw.
     */
    @Override
    public final void encode(Message8 message8, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
