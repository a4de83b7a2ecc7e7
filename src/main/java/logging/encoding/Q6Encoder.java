/*
 * Encoder for MapMessage values, exposed as one shared instance. Its class initializer chains
 * ProtobufTag annotations numbered 1 to 3, and encode casts both arguments and then throws.
 */
package logging.encoding;

import l6.EncodingContext;
import l6.ProgressTracker;

public final class Q6Encoder implements ProgressTracker {

    public static final Q6Encoder INSTANCE = new Q6Encoder();

    static {
        Class<ProtobufTag> firstTagType = ProtobufTag.class;
        Class<ProtobufTag> secondTagType = ProtobufTag.class;
        // Innermost call starts from ProtobufAnnotation(1); each outer layer adds the next number,
        // 2 then 3.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(ProtobufTag.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(secondTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(firstTagType, new ProtobufAnnotation(1)), 2)), 3)));
    }

    public final void encode(Object a, Object a1) {
        MapMessage message = (MapMessage) a;

        final EncodingContext ccontext = (EncodingContext) a1;

        throw null;
    }

}
