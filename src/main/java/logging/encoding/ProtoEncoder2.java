/*
 * A singleton ObjectEncoder for Message2. Its static block runs once on class load, after INSTANCE
 * is assigned.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder2 implements ObjectEncoder<Message2> {
    public static final ProtoEncoder2 INSTANCE = new ProtoEncoder2();

    static {
        // One tag-1 ProtobufAnnotation goes through p_2.d, then nested y_2.e calls with 2 and 3,
        // then p_2.f, whose result is unused.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)));
    }

    /**
     * The result does not depend on the message or the context passed in.
     */
    @Override
    public final void encode(Message2 message2, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
