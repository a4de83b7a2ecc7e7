/*
 * Static pool of three BitmapCacheEntry slots shared by the whole process; clearPool sets each
 * slot to null.
 */
package app.animation;

public final class BitmapCache {
    public static final cache.BitmapCacheEntry[] pool = new cache.BitmapCacheEntry[3];

    // Empties every slot of the pool
    public static void clearPool() {
        for (int index = 0; index < 3; ++index) {
            pool[index] = null;
        }
    }
}
