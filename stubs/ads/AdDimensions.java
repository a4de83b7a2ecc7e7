// Stand-in for the ads SDK ad size (AdSize), not the real library.
package ads;

public final class AdDimensions {
    /** The standard 320x50 dp banner. */
    public static final AdDimensions STANDARD = new AdDimensions(320, 50);

    private final int width;
    private final int height;

    private AdDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
