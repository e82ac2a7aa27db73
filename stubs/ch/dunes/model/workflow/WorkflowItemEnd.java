// Stand-in for the orchestration server's model class (stubs/): the end of a workflow.
package ch.dunes.model.workflow;

public class WorkflowItemEnd extends WorkflowItem {
}
