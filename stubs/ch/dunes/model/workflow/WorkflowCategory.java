// Stand-in for the orchestration server's model class (stubs/): a folder of workflows.
package ch.dunes.model.workflow;

import ch.dunes.model.ModelObject;

public class WorkflowCategory extends ModelObject {

    public String name;

    public String getName() {
        return name;
    }
}
