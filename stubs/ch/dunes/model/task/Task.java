// Stand-in for the orchestration server's model class (stubs/): a scheduled run of a workflow.
package ch.dunes.model.task;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

import java.util.Collection;
import java.util.Date;

public class Task extends ModelObject {

    public String name;
    public Date executionDate;
    public String recurrencePattern;
    /** e.g. "one-time". */
    public String recurrenceCycle;
    public Date recurrenceEndDate;
    public Workflow workflow;
    public String runningUserName;
    public String runningPassword;
    public Collection<WorkflowTokenAttribute> parameters;

    public Task(IVSOFactory factory) {
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public String getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(String recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public String getRecurrenceCycle() {
        return recurrenceCycle;
    }

    public void setRecurrenceCycle(String recurrenceCycle) {
        this.recurrenceCycle = recurrenceCycle;
    }

    public Date getRecurrenceEndDate() {
        return recurrenceEndDate;
    }

    public void setRecurrenceEndDate(Date recurrenceEndDate) {
        this.recurrenceEndDate = recurrenceEndDate;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public String getRunningPassword() {
        return runningPassword;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }

    public Collection<WorkflowTokenAttribute> getParameters() {
        return parameters;
    }

    public void setParameters(Collection<WorkflowTokenAttribute> parameters) {
        this.parameters = parameters;
    }
}
