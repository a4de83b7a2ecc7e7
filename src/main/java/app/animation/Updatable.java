/*
 * Single-method callback for objects that refresh themselves when asked.
 */
package app.animation;

public interface  Updatable {
    void update();
}
