/*
 * Builds file-system paths by letting java.io.File join a folder and a relative path.
 */
package ch.dunes.io;

import java.io.File;

public class FileHelper {

    /**
     * Joins a folder and a relative path with one separator.
     */
    public static String appendToPath(String base, String path) {
        return new File(base, path).getPath();
    }
}
