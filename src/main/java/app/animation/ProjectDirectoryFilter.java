package app.animation;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only directories that contain a `doc.dat` file.
 */
public final class ProjectDirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        if (!file.isDirectory() || !new File(file, "doc.dat").exists()) {
            return false;
        }
        return true;
    }
}
