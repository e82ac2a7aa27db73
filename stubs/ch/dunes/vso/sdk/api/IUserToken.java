// Stand-in for the orchestration server's SDK interface (stubs/): the identity a call runs as.
package ch.dunes.vso.sdk.api;

public interface IUserToken {

    Object getPrincipal();
}
