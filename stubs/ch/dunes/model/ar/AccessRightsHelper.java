// Stand-in for the orchestration server's model class (stubs/): access rights of the connected user.
package ch.dunes.model.ar;

import ch.dunes.model.ModelObject;
import ch.dunes.model.client.VSOFactoryClient;

public class AccessRightsHelper {

    /** True when the object's server was opened by an administrator. */
    public static boolean canAdmin(Object object) {
        return object instanceof ModelObject
            && ((ModelObject) object).getFactory() instanceof VSOFactoryClient
            && ((VSOFactoryClient) ((ModelObject) object).getFactory()).isAdmin();
    }
}
