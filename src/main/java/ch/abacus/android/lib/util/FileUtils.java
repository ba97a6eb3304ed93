package ch.abacus.android.lib.util;

import java.io.File;
import java.io.IOException;

/**
 * File system helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file, or the directory with all its content. A file that does not exist is ignored.
     *
     * @throws IOException if a file or directory could not be deleted
     */
    public static void deleteRecursive(File file) throws IOException {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Failed to delete " + file);
        }
    }

}
