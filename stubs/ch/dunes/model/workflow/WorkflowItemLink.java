// Stand-in for the orchestration server's model class (stubs/): a step that runs another workflow.
package ch.dunes.model.workflow;

public class WorkflowItemLink extends WorkflowItem {

    public Workflow linkedWorkflow;

    public Workflow getLinkedWorkflow() {
        return linkedWorkflow;
    }
}
