// Stand-in for the orchestration server's platform class (stubs/): which files scripts may read or write.
package ch.dunes.util.security;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * A file may be read or written when it lies inside one of the directories listed in the system property
 * {@value #ALLOWED_DIRS_PROPERTY} (separated by the path separator); without it, the system temp directory.
 */
public class FileHandlerAccessRights {

    public static final String ALLOWED_DIRS_PROPERTY = "ch.dunes.file-access.allowed-dirs";

    public enum Rights { read, write }

    public boolean hasRights(File file, Rights rights) {
        if (file == null) {
            return false;
        }
        String dirs = System.getProperty(ALLOWED_DIRS_PROPERTY, System.getProperty("java.io.tmpdir"));
        if (dirs == null) {
            return false;
        }
        try {
            Path path = file.getCanonicalFile().toPath();
            for (String dir : dirs.split(File.pathSeparator)) {
                if (!dir.isBlank() && path.startsWith(new File(dir.trim()).getCanonicalFile().toPath())) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
