/*
 * Declares no fields or methods, so it carries no state or behavior.
 */
package logging.encoding;

public final class UnusedMarker {
}
