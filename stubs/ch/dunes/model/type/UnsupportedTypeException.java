// Stand-in for the orchestration server's model class (stubs/): a type the converter does not know.
package ch.dunes.model.type;

public class UnsupportedTypeException extends Exception {

    public UnsupportedTypeException(String message) {
        super(message);
    }
}
