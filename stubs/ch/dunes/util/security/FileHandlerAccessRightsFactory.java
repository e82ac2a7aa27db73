// Stand-in for the orchestration server's platform class (stubs/): hands out the file access rule.
package ch.dunes.util.security;

public final class FileHandlerAccessRightsFactory {

    private static final FileHandlerAccessRights DEFAULT = new FileHandlerAccessRights();

    private FileHandlerAccessRightsFactory() {
    }

    public static FileHandlerAccessRights getDefaultFileHandlerAccessRights() {
        return DEFAULT;
    }
}
