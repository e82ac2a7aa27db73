// Stand-in for the orchestration server's platform class (stubs/): file path helpers.
package ch.dunes.io;

import java.io.File;
import java.io.IOException;

public final class FileHelper {

    private FileHelper() {
    }

    /** The directory that holds the given file (relative paths resolved against the working directory). */
    public static String getDirectory(String file) {
        return new File(file).getAbsoluteFile().getParent();
    }

    public static void createDirectoryStructure(String dir) throws IOException {
        File d = new File(dir);
        if (!d.mkdirs() && !d.isDirectory()) {
            throw new IOException("Cannot create directory '" + dir + "'");
        }
    }
}
