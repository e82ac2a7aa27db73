// Stand-in for the orchestration server's model class (stubs/): a step that waits for an event.
package ch.dunes.model.workflow;

public class WorkflowItemWaitingEvent extends WorkflowItem {
}
