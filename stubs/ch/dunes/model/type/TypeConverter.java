// Stand-in for the orchestration server's model class (stubs/): converts typed values to and from text.
package ch.dunes.model.type;

import java.util.Date;

/** Knows the types string, number, boolean and Date (a Date is written as its epoch milliseconds). */
public class TypeConverter {

    /** Marks a value that is there but null (e.g. a null property of a script object). */
    public static class NullObject {
        @Override
        public String toString() {
            return "null";
        }
    }

    public static final NullObject NULL_OBJECT = new NullObject();

    private static final TypeConverter SHARED = new TypeConverter();

    public static TypeConverter getSharedConverter() {
        return SHARED;
    }

    public void toString(StringBuffer buff, String type, Object value, ConvertorContext ctx)
            throws UnsupportedTypeException, ConvertorException {
        checkType(type);
        if (value == null || value instanceof NullObject) {
            return;
        }
        String text;
        switch (type) {
            case "Date":
                if (value instanceof Date) {
                    text = String.valueOf(((Date) value).getTime());
                } else if (value instanceof Number) {
                    text = String.valueOf(((Number) value).longValue());
                } else {
                    throw new ConvertorException("Not a Date : " + value);
                }
                break;
            case "number":
                text = (value instanceof Number) ? value.toString() : String.valueOf(parseNumber(value.toString()));
                break;
            case "boolean":
                text = String.valueOf((value instanceof Boolean) ? (Boolean) value : parseBoolean(value.toString()));
                break;
            default:
                text = value.toString();
        }
        buff.append(text);
    }

    public Object toObject(String type, String text, Object factory)
            throws UnsupportedTypeException, ConvertorException {
        checkType(type);
        if (text == null) {
            return null;
        }
        switch (type) {
            case "Date":
                try {
                    return new Date(Long.parseLong(text.trim()));
                } catch (NumberFormatException e) {
                    throw new ConvertorException("Not a Date (epoch milliseconds) : '" + text + "'");
                }
            case "number":
                return parseNumber(text);
            case "boolean":
                return parseBoolean(text);
            default:
                return text;
        }
    }

    private static void checkType(String type) throws UnsupportedTypeException {
        if (!"string".equals(type) && !"number".equals(type) && !"boolean".equals(type) && !"Date".equals(type)) {
            throw new UnsupportedTypeException("Type '" + type + "' is not supported");
        }
    }

    private static Double parseNumber(String text) throws ConvertorException {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw new ConvertorException("Not a number : '" + text + "'");
        }
    }

    private static Boolean parseBoolean(String text) throws ConvertorException {
        String t = text.trim();
        if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
            return Boolean.valueOf(t);
        }
        throw new ConvertorException("Not a boolean : '" + text + "'");
    }
}
