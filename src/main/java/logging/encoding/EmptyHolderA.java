/*
 * A final class with no members, holding no state and adding no behavior.
 */
package logging.encoding;

public final class EmptyHolderA {
}
