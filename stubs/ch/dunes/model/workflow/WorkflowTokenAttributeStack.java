// Stand-in for the orchestration server's model class (stubs/): the attributes of one (nested) workflow run.
package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowTokenAttributeStack {

    public List<WorkflowTokenAttribute> workflowAttributes = new ArrayList<>();

    public WorkflowTokenAttributeStack(Collection<WorkflowTokenAttribute> attributes) {
        if (attributes != null) {
            workflowAttributes.addAll(attributes);
        }
    }

    public List<WorkflowTokenAttribute> getWorkflowAttributes() {
        return workflowAttributes;
    }
}
