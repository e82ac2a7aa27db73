// Stand-in for the orchestration server's model interface (stubs/): where an argument lives.
package ch.dunes.model;

public interface IArgument {

    enum Scope { LOCAL, TOKEN }
}
