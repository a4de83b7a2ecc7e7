/*
 * Encoder of last resort: it always throws an EncodingException that names the value's class.
 */
package logging.encoding;

import l6.EncodingContext;
import l6.EncodingException;
import l6.ProgressTracker;

public final class FallbackEncoder implements ProgressTracker {
    public static final FallbackEncoder INSTANCE = new FallbackEncoder();

    @Override
    public final void encode(Object type, Object context) {
        final EncodingContext context_ = (EncodingContext) context;

        // A class with no canonical name, such as an anonymous one, appears as the text null; a
        // null value throws NullPointerException.
        String canname = String.valueOf(type.getClass().getCanonicalName());
        throw new EncodingException(canname.length() != 0 ? "Couldn't find encoder for type ".concat(canname) : new String("Couldn't find encoder for type "));
    }
}
