// Stand-in for the orchestration server's model interface (stubs/): a named parameter.
package ch.dunes.model;

public interface IParameter {

    String getName();
}
