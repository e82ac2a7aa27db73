// Stand-in for the orchestration server's model class (stubs/): the URI that names a model object.
package ch.dunes.model;

public class URIGenerator {

    public static String toUri(Object object) {
        String id = (object instanceof ModelObject) ? ((ModelObject) object).getId() : null;
        return "dunes://service.dunes.ch/" + object.getClass().getSimpleName() + "?id='" + id + "'";
    }
}
