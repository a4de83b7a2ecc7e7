/*
 * A singleton ObjectEncoder for Message7. Its static block runs once, when the class loads.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder7 implements ObjectEncoder<Message7> {
    public static final ProtoEncoder7 INSTANCE = new ProtoEncoder7();

    static {
        // One tag-1 ProtobufAnnotation goes into p_2.d, then nested y_2.e calls with 2 and 3, then
        // p_2.f, whose result is discarded.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)), 2)), 3)));
    }

    /**
     * No argument is read, so every call ends the same way.
     */
    @Override
    public final void encode(Message7 message7, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
