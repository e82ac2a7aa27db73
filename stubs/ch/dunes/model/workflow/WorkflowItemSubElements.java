// Stand-in for the orchestration server's model class (stubs/): a step that calls several workflows.
package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.List;

public class WorkflowItemSubElements extends WorkflowItem {

    public List<WorkflowItemSubElement> wfItemSubElements = new ArrayList<>();

    public List<WorkflowItemSubElement> getWfItemSubElements() {
        return wfItemSubElements;
    }
}
