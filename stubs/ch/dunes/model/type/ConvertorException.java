// Stand-in for the orchestration server's model class (stubs/): a value that cannot be converted.
package ch.dunes.model.type;

public class ConvertorException extends Exception {

    public ConvertorException(String message) {
        super(message);
    }
}
