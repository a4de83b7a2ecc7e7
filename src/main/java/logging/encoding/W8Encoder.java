/*
 * Encoder for MessageWrapper values, exposed as one shared instance. Its class initializer chains
 * ProtobufTag annotations numbered 1 through 5.
 */
package logging.encoding;

import l6.EncodingContext;
import l6.ProgressTracker;

public final class W8Encoder implements ProgressTracker {

    public static final W8Encoder INSTANCE = new W8Encoder();

    static {
        Class<ProtobufTag> firstTagType = ProtobufTag.class;
        Class<ProtobufTag> secondTagType = ProtobufTag.class;
        Class<ProtobufTag> thirdTagType = ProtobufTag.class;
        Class<ProtobufTag> fourthTagType = ProtobufTag.class;
        // Read from the inside out: ProtobufAnnotation(1) is the seed, and each enclosing layer
        // adds the next number, 2 to 5.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(ProtobufTag.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(fourthTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(thirdTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(secondTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(firstTagType, new ProtobufAnnotation(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public void encode(Object object, Object context_) {
        // Both casts happen before throw null, so a wrong argument type fails with
        // ClassCastException instead of NullPointerException.
        MessageWrapper message = (MessageWrapper) object;

        EncodingContext ccontext = (EncodingContext) context_;

        throw null;
    }

}
