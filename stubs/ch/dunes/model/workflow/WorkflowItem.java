// Stand-in for the orchestration server's model class (stubs/): a step of a workflow.
package ch.dunes.model.workflow;

import ch.dunes.model.ModelObject;

public class WorkflowItem extends ModelObject {

    public String displayName;
    public String description;
    public WorkflowItem outItem;
    /** The workflow the item belongs to (set by Workflow.addItem). */
    public Workflow workflow;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public WorkflowItem getOutItem() {
        return outItem;
    }

    public Workflow getWorkflow() {
        return workflow;
    }
}
