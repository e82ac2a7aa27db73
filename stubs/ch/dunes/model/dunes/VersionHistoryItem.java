// Stand-in for the orchestration server's model class (stubs/): one version of an object.
package ch.dunes.model.dunes;

import java.util.Date;

public class VersionHistoryItem {

    public String version;
    public String comment;
    public Date date;
    public String username;

    public VersionHistoryItem(String version, String comment, Date date, String username) {
        this.version = version;
        this.comment = comment;
        this.date = date;
        this.username = username;
    }

    public String getVersion() {
        return version;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }
}
