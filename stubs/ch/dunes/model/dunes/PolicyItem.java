// Stand-in for the orchestration server's model class (stubs/): a tagged item of a policy.
package ch.dunes.model.dunes;

public abstract class PolicyItem {

    public String tag;

    protected PolicyItem(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
