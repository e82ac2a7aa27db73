// Stand-in for the orchestration server's model class (stubs/): the user connected to the server.
package ch.dunes.model;

import ch.dunes.util.UserToken;

public class VSOUser {

    public UserToken inputUserToken;

    public VSOUser(UserToken inputUserToken) {
        this.inputUserToken = inputUserToken;
    }

    public UserToken getInputUserToken() {
        return inputUserToken;
    }
}
