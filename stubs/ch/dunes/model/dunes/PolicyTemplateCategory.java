// Stand-in for the orchestration server's model class (stubs/): a folder of policy templates.
package ch.dunes.model.dunes;

import ch.dunes.model.ModelObject;

public class PolicyTemplateCategory extends ModelObject {

    public String name;

    public String getName() {
        return name;
    }
}
