// Stand-in for the orchestration server's model class (stubs/): a decision step (script) with a true and a false way out.
package ch.dunes.model.workflow;

public class WorkflowItemGenericCondition extends WorkflowItem {

    /** The way out when the condition is false (outItem when true). */
    public WorkflowItem altOutItem;
    public String scriptContent;

    public WorkflowItem getAltOutItem() {
        return altOutItem;
    }

    public String getScriptContent() {
        return scriptContent;
    }
}
