// Stand-in for the orchestration server's model class (stubs/): a step that waits for a user's input.
package ch.dunes.model.workflow;

public class WorkflowItemInput extends WorkflowItem {
}
