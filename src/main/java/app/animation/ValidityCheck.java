package app.animation;

/**
 * A single boolean test; each implementer decides what `check()` validates.
 */
public interface ValidityCheck {
    boolean check();
}
