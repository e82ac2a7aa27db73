// Stand-in for the orchestration server's model class (stubs/): a web view published by the server.
package ch.dunes.model.webview;

import ch.dunes.model.ModelObject;
import ch.dunes.model.dunes.VersionHistory;

public class WebView extends ModelObject implements VersionHistory.Owner {

    public String name;
    public String description;
    public String urlFolder;
    public boolean locked;
    public String version;
    public VersionHistory versionHistory = new VersionHistory();

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlFolder() {
        return urlFolder;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public VersionHistory getVersionHistory() {
        return versionHistory;
    }
}
