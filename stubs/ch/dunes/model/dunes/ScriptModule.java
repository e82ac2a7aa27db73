// Stand-in for the orchestration server's model class (stubs/): an action, named within its module.
package ch.dunes.model.dunes;

import ch.dunes.model.ModelObject;

public class ScriptModule extends ModelObject {

    /** The action's name, e.g. "trim". */
    public String name;
    /** The module's name, e.g. "com.acme.util". */
    public String module;

    public ScriptModule(String module, String name) {
        this.module = module;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getModule() {
        return module;
    }
}
