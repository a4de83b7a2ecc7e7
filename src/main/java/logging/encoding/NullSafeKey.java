package logging.encoding;

/**
 * Unusable as a hash key: hashCode and equals both throw.
 */
public final class NullSafeKey {

    // Always fails with a NullPointerException.
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    // Always fails with a NullPointerException.
    @Override
    public final int hashCode() {
        throw null;
    }
}
