/*
 * A singleton ObjectEncoder for Message12. The static block runs once, after INSTANCE is assigned,
 * when the class loads.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder12 implements ObjectEncoder<Message12> {
    public static final ProtoEncoder12 INSTANCE = new ProtoEncoder12();

    static {
        // Wraps one tag-1 ProtobufAnnotation with p_2.d, then passes the numbers 2 through 5 to
        // nested y_2.e calls. The result of p_2.f is discarded.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)), 4)), 5)));
    }

    /**
     * The context is never written to, whatever message is passed.
     */
    @Override
    public final void encode(Message12 message12, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
