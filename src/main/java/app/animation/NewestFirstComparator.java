package app.animation;

import java.io.File;
import java.util.Comparator;

/**
 * Orders path strings by their files' last-modified time, newest first. Missing files report 0, so
 * they sort last.
 */
public final class NewestFirstComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // As a raw `Comparator`, this expects `String` elements; anything else fails at the cast.
        String path = (String) first;
        String path2 = (String) second;
        File file = new File(path);
        File file2 = new File(path2);
        long lastModified = file.lastModified();
        long lastModified2 = file2.lastModified();
        return lastModified == lastModified2 ? 0 : lastModified < lastModified2 ? 1 : -1;
    }
}
