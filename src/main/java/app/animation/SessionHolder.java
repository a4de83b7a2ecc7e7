/*
 * Holds the one process-wide MorphDocument, which listeners and helpers read and replace through
 * the static currentSession field.
 */
package app.animation;

public final class SessionHolder {
    public static MorphDocument currentSession=new MorphDocument();
}
