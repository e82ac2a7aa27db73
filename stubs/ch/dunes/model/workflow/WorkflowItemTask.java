// Stand-in for the orchestration server's model class (stubs/): a scripted step, maybe an action call or a workflow start.
package ch.dunes.model.workflow;

public class WorkflowItemTask extends WorkflowItem {

    /** Set when the step calls an action. */
    public String scriptModuleName;
    /** Set when the step starts a workflow (its id). */
    public String workflowId;
    public String scriptContent;

    public String getScriptContent() {
        return scriptContent;
    }
}
