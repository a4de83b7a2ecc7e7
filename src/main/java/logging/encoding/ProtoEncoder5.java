/*
 * A singleton ObjectEncoder for Message5. Unlike its siblings, its static block starts from a
 * tag-3 annotation rather than tag 1.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder5 implements ObjectEncoder<Message5> {
    public static final ProtoEncoder5 INSTANCE = new ProtoEncoder5();

    static {
        // One ProtobufAnnotation with tag 3 goes through p_2.d, then y_2.e with 4 and then with 5,
        // then p_2.f, whose result is unused.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(3)), 4)), 5)));
    }

    /**
     * Neither the message nor the context is used.
     */
    @Override
    public final void encode(Message5 message5, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
