// Stand-in for the orchestration server's model class (stubs/): a file (bytes and MIME type) stored by the server.
package ch.dunes.model.resource;

import ch.dunes.model.ModelObject;
import ch.dunes.model.dunes.VersionHistory;

public class ResourceElement extends ModelObject implements VersionHistory.Owner {

    public String name;
    public String description;
    public String mimeType;
    public String version;
    public long contentSize;
    public ResourceElementContent content = new ResourceElementContent();
    public ResourceElementCategory resourceElementCategory;
    public VersionHistory versionHistory = new VersionHistory();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getVersion() {
        return version;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public void loadContent() {
    }

    public ResourceElementContent getResourceElementContent() {
        return content;
    }

    public ResourceElementCategory getResourceElementCategory() {
        return resourceElementCategory;
    }

    @Override
    public VersionHistory getVersionHistory() {
        return versionHistory;
    }
}
