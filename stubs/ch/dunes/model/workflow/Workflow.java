// Stand-in for the orchestration server's model class (stubs/): a workflow, its items and parameters.
package ch.dunes.model.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.ModelObject;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;

import java.util.ArrayList;
import java.util.List;

public class Workflow extends ModelObject implements VersionHistory.Owner {

    public String name;
    public String description;
    public String version;
    public WorkflowCategory workflowCategory;
    /** The first item; the first one added when not set. */
    public WorkflowItem rootWorkflowItem;
    public List<WorkflowItem> workflowItems = new ArrayList<>();
    public List<ScriptModuleParameter> parameters = new ArrayList<>();
    public List<ScriptModuleParameter> outParameters = new ArrayList<>();
    public List<Attribute> attributes = new ArrayList<>();
    public VersionHistory versionHistory = new VersionHistory();

    /** Adds the item to this workflow (links it back to it) and returns it. */
    public <T extends WorkflowItem> T addItem(T item) {
        item.workflow = this;
        workflowItems.add(item);
        if (rootWorkflowItem == null) {
            rootWorkflowItem = item;
        }
        return item;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public WorkflowCategory getWorkflowCategory() {
        return workflowCategory;
    }

    public void loadContent() {
    }

    public WorkflowItem getRootWorkflowItem() {
        return rootWorkflowItem;
    }

    public List<WorkflowItem> getWorkflowItems() {
        return workflowItems;
    }

    public List<ScriptModuleParameter> getParameters() {
        return parameters;
    }

    public List<ScriptModuleParameter> getOutParameters() {
        return outParameters;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public VersionHistory getVersionHistory() {
        return versionHistory;
    }
}
