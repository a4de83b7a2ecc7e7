/*
 * A singleton ObjectEncoder for Message13, with a static block that runs once when the class
 * loads.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder13 implements ObjectEncoder<Message13> {
    public static final ProtoEncoder13 INSTANCE = new ProtoEncoder13();

    static {
        // Creates one tag-1 ProtobufAnnotation and passes it through p_2.d, then y_2.e with 2,
        // then p_2.f.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)));
    }

    /**
     * Neither argument is read before the throw.
     */
    @Override
    public final void encode(Message13 message13, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
