/*
 * Encoder for TupleMessage values, exposed as one shared instance. Its class initializer runs a
 * chain of calls over ProtobufTag annotations numbered 1 through 7.
 */
package logging.encoding;

import l6.EncodingContext;
import l6.ProgressTracker;

public final class J1Encoder implements ProgressTracker {

    public static final J1Encoder INSTANCE = new J1Encoder();

    static {
        Class<ProtobufTag> firstTagType = ProtobufTag.class;
        Class<ProtobufTag> secondTagType = ProtobufTag.class;
        Class<ProtobufTag> thirdTagType = ProtobufTag.class;
        Class<ProtobufTag> fourthTagType = ProtobufTag.class;
        Class<ProtobufTag> fifthTagType = ProtobufTag.class;
        Class<ProtobufTag> sixthTagType = ProtobufTag.class;
        // Read the nesting from the inside out: it starts from ProtobufAnnotation(1), and each
        // outer layer passes the previous result together with the next number, 2 up to 7.
        androidx.fragment.app.p_2.f(androidx.fragment.app.p_2.d(ProtobufTag.class,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(sixthTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(fifthTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(fourthTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(thirdTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(secondTagType,
                androidx.activity.y_2.e(androidx.fragment.app.p_2.d(firstTagType, new ProtobufAnnotation(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public void encode(Object object, Object context_) {
        // Both casts run before the throw, so a wrong argument type fails with ClassCastException
        // rather than the NullPointerException that throw null raises.
        TupleMessage message = (TupleMessage) object;

        EncodingContext context = (EncodingContext) context_;

        throw null;
    }

}
