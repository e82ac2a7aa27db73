// Stand-in for the orchestration server's model class (stubs/): a named, typed value.
package ch.dunes.model;

import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

public class Attribute implements IParameter {

    public String name;
    public String type;
    public Object value;

    public Attribute(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** A value held as text is converted to its type; any other value is returned as is. */
    public Object getValue(Object factory) throws UnsupportedTypeException, ConvertorException {
        if (value instanceof String) {
            return TypeConverter.getSharedConverter().toObject(type, (String) value, factory);
        }
        return value;
    }
}
