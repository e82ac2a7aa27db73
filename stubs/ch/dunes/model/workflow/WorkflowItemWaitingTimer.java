// Stand-in for the orchestration server's model class (stubs/): a step that waits for a date.
package ch.dunes.model.workflow;

public class WorkflowItemWaitingTimer extends WorkflowItem {
}
