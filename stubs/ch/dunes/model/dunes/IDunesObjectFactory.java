// Stand-in for the orchestration server's model interface (stubs/): the factory of the server's stored objects.
package ch.dunes.model.dunes;

public interface IDunesObjectFactory {
}
