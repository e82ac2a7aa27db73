// Stand-in for the orchestration server's model class (stubs/): what policies and policy templates share.
package ch.dunes.model.dunes;

import ch.dunes.model.ModelObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PolicyBase extends ModelObject implements VersionHistory.Owner {

    public String name;
    public String description;
    public String allowedOperations;
    public List<PolicyItem> policyItems = new ArrayList<>();
    public PolicyContent policyContent = new PolicyContent();
    public VersionHistory versionHistory = new VersionHistory();

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public List<PolicyItem> getPolicyItems() {
        return policyItems;
    }

    /** The item of that tag, or null. */
    public PolicyItem forTag(String tag) {
        for (PolicyItem item : policyItems) {
            if (item.getTag().equals(tag)) {
                return item;
            }
        }
        return null;
    }

    public PolicyContent getPolicyContent() {
        return policyContent;
    }

    @Override
    public VersionHistory getVersionHistory() {
        return versionHistory;
    }

    public void loadContent() {
    }
}
