/*
 * An immutable snapshot of five nullable settings copied from a ConfigSnapshotBuilder, so
 * reassigning the builder's fields later leaves an already built snapshot unchanged.
 */
package logging.encoding;

public final class ConfigSnapshot {
    public final Long timeout;
    public final Source source;
    public final Boolean enabled;
    public final Boolean cacheable;
    public final Boolean logged;

    /**
     * Each value is copied as it is, so a null in the builder stays null here.
     */
    public ConfigSnapshot(ConfigSnapshotBuilder builder) {
        this.timeout = builder.timeout;
        this.source = builder.source;
        this.enabled = builder.enabled;
        this.cacheable = builder.cacheable;
        this.logged = builder.logged;
    }
}
