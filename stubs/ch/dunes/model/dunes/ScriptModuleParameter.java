// Stand-in for the orchestration server's model class (stubs/): a typed parameter of a workflow or an action.
package ch.dunes.model.dunes;

import ch.dunes.model.IParameter;

public class ScriptModuleParameter implements IParameter {

    public String name;
    public String type;

    public ScriptModuleParameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
