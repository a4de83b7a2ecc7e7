/*
 * A singleton ObjectEncoder for Message11. Static initializers run in source order, so INSTANCE is
 * created first and the static block runs afterwards, once, when the class loads.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder11 implements ObjectEncoder<Message11> {
    public static final ProtoEncoder11 INSTANCE = new ProtoEncoder11();

    static {
        // Only one ProtobufAnnotation, with tag 1, is created. The innermost p_2.d call takes it,
        // and each enclosing y_2.e call gets the next number from 2 up to 10. p_2.f receives the
        // outermost result, and its return value is dropped.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)),
                9)), 10)));
    }

    /**
     * Neither argument is looked at, so a null message fails the same way as a real one.
     */
    @Override
    public final void encode(Message11 message11, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
