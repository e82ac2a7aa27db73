// Stand-in for the orchestration server's platform class (stubs/): the server's own identity.
package ch.dunes.util;

import ch.dunes.vso.sdk.api.IUserToken;

public class InternalUserToken implements IUserToken {

    @Override
    public Object getPrincipal() {
        return "internal";
    }
}
