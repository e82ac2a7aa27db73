// Stand-in for the orchestration server's SDK interface (stubs/): a SAML-based identity.
package ch.dunes.vso.sdk.api;

public interface ISamlToken extends IUserToken {
}
