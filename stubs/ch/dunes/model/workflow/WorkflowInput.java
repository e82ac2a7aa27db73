// Stand-in for the orchestration server's model class (stubs/): a user interaction a workflow waits for.
package ch.dunes.model.workflow;

import ch.dunes.model.ModelObject;

import java.util.Date;

public class WorkflowInput extends ModelObject {

    public String name;
    public String state;
    public Date creationDate;

    public String getName() {
        return name;
    }

    public String getStateAsString() {
        return state;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
