// Stand-in for the orchestration server's SDK interface (stubs/): a user name and password identity.
package ch.dunes.vso.sdk.api;

public interface IUsernamePasswordToken extends IUserToken {

    String getUserName();

    char[] getPassword();
}
