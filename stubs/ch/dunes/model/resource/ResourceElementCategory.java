// Stand-in for the orchestration server's model class (stubs/): a folder of resource elements.
package ch.dunes.model.resource;

import ch.dunes.model.ModelObject;

public class ResourceElementCategory extends ModelObject {

    public String name;

    public String getName() {
        return name;
    }
}
