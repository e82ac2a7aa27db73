// Stand-in for the orchestration server's model class (stubs/): base of the model objects that have an id and a factory.
package ch.dunes.model;

public abstract class ModelObject {

    public String id;
    public IVSOFactory factory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IVSOFactory getFactory() {
        return factory;
    }

    public void setFactory(IVSOFactory factory) {
        this.factory = factory;
    }
}
