// Stand-in for the orchestration server's model class (stubs/): the context of a value conversion.
package ch.dunes.model.type;

public class ConvertorContext {

    public ConvertorContext() {
    }
}
