/*
 * A singleton encoder for Message10. When the class loads, its static block passes one tag-1
 * ProtobufAnnotation through p_2.d and then p_2.f.
 */
package logging.encoding;

import l6.ObjectEncoder;
import l6.ObjectEncoderContext;

public final class ProtoEncoder10 implements ObjectEncoder<Message10> {
    public static final ProtoEncoder10 INSTANCE = new ProtoEncoder10();

    static {
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(Protobuf.class, new ProtobufAnnotation(1)));
    }

    /**
     * No argument is read, so the call ends the same way for any message or context.
     */
    @Override
    public final void encode(Message10 message10, ObjectEncoderContext objectEncoderContext) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
