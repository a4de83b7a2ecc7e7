/*
 * Mutable holder whose two fields are both declared as Object.
 */
package cache;

/**
 * One slot of BitmapCache.pool: a scaled bitmap and the path of the file it was loaded from.
 */
public final class BitmapCacheEntry {
    public Object path;
    public Object bitmap;
}
