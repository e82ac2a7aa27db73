// Stand-in for the orchestration server's model class (stubs/): reads and adds to an object's version history.
package ch.dunes.model.dunes;

import java.util.Date;
import java.util.List;

public class VersionHistoryHelper {

    /** The newest version of the object, or null when it has none. */
    public static VersionHistoryItem getLastVersion(IDunesObjectFactory factory, Object object) {
        if (!(object instanceof VersionHistory.Owner)) {
            return null;
        }
        List<VersionHistoryItem> items = ((VersionHistory.Owner) object).getVersionHistory().getVersionHistoryItems();
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** Adds a version, dated now, to the object's history. */
    public static void setLastVersion(IDunesObjectFactory factory, Object object, String version, String comment, String user) {
        ((VersionHistory.Owner) object).getVersionHistory().getVersionHistoryItems()
            .add(new VersionHistoryItem(version, comment, new Date(), user));
    }
}
