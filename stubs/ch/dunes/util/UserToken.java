// Stand-in for the orchestration server's platform class (stubs/): a user name and password.
package ch.dunes.util;

import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

public class UserToken implements IUsernamePasswordToken {

    private final String userName;
    private final char[] password;

    public UserToken(String user, String password) {
        this.userName = user;
        this.password = (password != null) ? password.toCharArray() : null;
    }

    @Override
    public Object getPrincipal() {
        return userName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public char[] getPassword() {
        return password;
    }
}
