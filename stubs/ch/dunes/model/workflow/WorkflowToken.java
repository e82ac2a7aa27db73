// Stand-in for the orchestration server's model class (stubs/): a run of a workflow.
package ch.dunes.model.workflow;

import ch.dunes.model.ModelObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WorkflowToken extends ModelObject {

    public String title;
    public String runningUserName;
    public Workflow rootWorkflow;
    public Workflow currentWorkflow;
    /** e.g. "running", "waiting", "completed", "failed", "canceled". */
    public String state;
    public String exception;
    public String businessState;
    public String workflowInputId;
    public Date startDate;
    public Date endDate;
    /** One stack per (nested) workflow run; the last is the current one. */
    public List<WorkflowTokenAttributeStack> attributeStacks = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public Workflow getRootWorkflow() {
        return rootWorkflow;
    }

    public Workflow getCurrentWorkflow() {
        return currentWorkflow;
    }

    public String getGlobalState() {
        return state;
    }

    public String getException() {
        return exception;
    }

    public String getBusinessState() {
        return businessState;
    }

    public String getWorkflowInputId() {
        return workflowInputId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** The attributes of the last stack, or null when there is none. */
    public Collection<WorkflowTokenAttribute> getCurrentAttributeStack() {
        return attributeStacks.isEmpty() ? null : attributeStacks.get(attributeStacks.size() - 1).getWorkflowAttributes();
    }

    public List<WorkflowTokenAttributeStack> getAttributeStacks() {
        return attributeStacks;
    }

    public void invalidate() {
    }
}
