/*
 * Maps classes to encoders and keeps a cache of lookups, plus a fallback encoder that reports
 * types with no encoder.
 */
package logging.encoding;

import java.util.HashMap;
import l6.ProgressTracker;
import m6.EncoderConfig;

public final class EncoderRegistry implements EncoderConfig {
    public final HashMap encoders;
    public final HashMap encoderCache;
    public final FallbackEncoder fallbackEncoder;

    public EncoderRegistry() {
        this.encoders = new HashMap();
        this.encoderCache = new HashMap();
        this.fallbackEncoder = FallbackEncoder.INSTANCE;
    }

    @Override
    public final EncoderConfig register(Class typeClass, ProgressTracker encoder) {
        this.encoders.put(typeClass, encoder);
        // Dropping the cached entry lets later lookups see the new encoder; returning this lets
        // registrations be chained.
        this.encoderCache.remove(typeClass);
        return this;
    }
}
