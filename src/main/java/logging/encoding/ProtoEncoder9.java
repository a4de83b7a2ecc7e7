/*
 * A singleton ObjectEncoder for Message9. Static initializers run in source order, so INSTANCE
 * exists before the static block runs, once, on class load.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder9 implements ObjectEncoder<Message9> {
    public static final ProtoEncoder9 INSTANCE = new ProtoEncoder9();

    static {
        // The innermost p_2.d call takes the only ProtobufAnnotation created, which has tag 1.
        // Each enclosing y_2.e call gets the next number from 2 up to 8, and the value p_2.f
        // returns is dropped.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)));
    }

    /**
     * Neither argument is read, so the call ends the same way for any input.
     */
    @Override
    public final void encode(Message9 message9, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
