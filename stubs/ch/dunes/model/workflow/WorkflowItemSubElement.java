// Stand-in for the orchestration server's model class (stubs/): one workflow called by a multiple-call step.
package ch.dunes.model.workflow;

public class WorkflowItemSubElement {

    public String linkedWorkflowId;
    /** True when the workflow lives on another server. */
    public boolean remote;

    public WorkflowItemSubElement(String linkedWorkflowId, boolean remote) {
        this.linkedWorkflowId = linkedWorkflowId;
        this.remote = remote;
    }

    public String getLinkedWorkflowId() {
        return linkedWorkflowId;
    }

    public boolean isRemote() {
        return remote;
    }
}
