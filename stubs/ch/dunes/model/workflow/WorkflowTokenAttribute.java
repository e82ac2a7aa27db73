// Stand-in for the orchestration server's model class (stubs/): a value of a workflow run, held as text.
package ch.dunes.model.workflow;

import ch.dunes.model.IArgument;

public class WorkflowTokenAttribute {

    public String name;
    public String type;
    public String value;
    public IArgument.Scope scope;

    public WorkflowTokenAttribute(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public IArgument.Scope getScope() {
        return scope;
    }

    public void setScope(IArgument.Scope scope) {
        this.scope = scope;
    }
}
