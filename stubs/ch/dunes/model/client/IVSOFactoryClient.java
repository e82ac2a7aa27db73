// Stand-in for the orchestration server's client interface (stubs/): the server as a connected client sees it.
package ch.dunes.model.client;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.UserToken;

public interface IVSOFactoryClient extends IVSOFactory {

    UserToken getToken();

    Policy insertPolicy(Policy policy);
}
