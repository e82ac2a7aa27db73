// Stand-in for the orchestration server's model class (stubs/): the versions an object went through, oldest first.
package ch.dunes.model.dunes;

import java.util.ArrayList;
import java.util.List;

public class VersionHistory {

    /** An object that keeps a version history. */
    public interface Owner {
        VersionHistory getVersionHistory();
    }

    public List<VersionHistoryItem> versionHistoryItems = new ArrayList<>();

    public List<VersionHistoryItem> getVersionHistoryItems() {
        return versionHistoryItems;
    }
}
