/*
 * Controls how Java values appear to scripts. Primitives pass through, dates and calendars become
 * script Date objects, and arrays, lists and other collections become script arrays, with each
 * element wrapped recursively. Other objects are offered to the registered scripting mappers
 * first, so a mapper can claim a List or a Map. Only when no mapper claims an object is it turned
 * into an iterator, array or plain object, or, failing those, given Rhino's default Java wrapping
 * with the class shutter suspended around it.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.type.TypeConverter;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;

/**
 * This is our wrap factory.
 */
public class DunesWrapFactory extends WrapFactory {

    /**
     * Constructor
     */
    public DunesWrapFactory() {
        // Strings, numbers and booleans returned from Java reach scripts as script primitives
        // rather than as wrapped Java objects.
        setJavaPrimitiveWrap(false);
    }

    /**
     * Wrap a java object
     */
    @Override
    public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType) {
        // Values that scripts can already use pass through untouched.
        if (obj == null || obj == Undefined.instance || obj instanceof Scriptable) {
            return obj;
        }
        // The declared primitive type takes precedence over the runtime type of the value.
        if (staticType != null && staticType.isPrimitive()) {
            // void yields undefined, and a primitive char becomes its numeric code, so 'A' gives
            // 65; other primitives are returned unchanged.
            if (staticType == Void.TYPE) {
                return Undefined.instance;
            } else if (staticType == Character.TYPE){
                // primitive chars are passed on as their numeric code
                return new Integer(((Character) obj).charValue()); 
            } else {
                return obj;
            }
        }
        // A boxed Character without a primitive static type becomes a one-character string
        // instead, so 'A' gives "A".
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return obj;
        } else if (obj instanceof Character) {
            return String.valueOf(((Character)obj).charValue());
        } else {
            Object ret = wrapAsJavaObject(cx, scope, obj, staticType);
            return ret;
        }
    }

    /**
     * wrap as java object
     */
    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType) {
        // Instances of TypeConverter.NullObject map to script null.
        if (javaObject instanceof TypeConverter.NullObject) {
            return null;
        }
        Scriptable wrap;
        if (javaObject instanceof Scriptable) {
            wrap = (Scriptable)javaObject;
        } else if (javaObject instanceof Date) {
            // The milliseconds are passed as a Double to the script Date constructor.
            Number time = new Double(((Date)javaObject).getTime());
            Object[] args = new Object[] { time };
            wrap = cx.newObject(scope, "Date", args);
        } else if (javaObject.getClass().isArray()) {
            // Elements are wrapped with no static type, so a char[] holding 'h' and 'i' becomes
            // the script array ["h", "i"].
            int len = Array.getLength(javaObject);
            wrap = cx.newArray(scope, len);
            for (int i = 0; i < len; i++) {
                Object oIn = Array.get(javaObject, i);
                Object newVal = wrap(cx, scope, oIn, null);
                wrap.put(i, wrap, newVal);
            }
        } else if (javaObject instanceof Calendar) {
            Number time = new Double(((Calendar)javaObject).getTime().getTime());
            Object[] args = new Object[] { time };
            wrap = cx.newObject(scope, "Date", args);
        } else if (javaObject instanceof TypeConverter.NullObject) {
            wrap = null;
        } else {
            Scriptable result = null;
            // iterate over a copy of the mappers
            Iterator<ScriptingMapper> iter = new Vector<ScriptingMapper>(Definitions.getSharedDefinition().m_mappers.keySet()).iterator();
            while (iter.hasNext()) {
                ScriptingMapper mapper = iter.next();
                result = mapper.wrapObjectInScope(scope, javaObject);
                if (result != null) {
                    break;
                }
            }
            wrap = result;
        }

        if (wrap == null) {
            if (javaObject instanceof Iterator) {
                // Iterators are handed to a script-side Iterator constructor looked up in scope.
                wrap = cx.newObject(scope, "Iterator", new Object[] { javaObject });
            } else if (javaObject instanceof List) {
                List in = (List)javaObject;
                int len = in.size();
                wrap = cx.newArray(scope, len);
                for (int i = 0; i < len; i++) {
                    Object oIn = in.get(i);
                    // Each element is wrapped with the new array as its scope.
                    Object newVal = wrap(cx, wrap, oIn, null);
                    wrap.put(i, wrap, newVal);
                }
            } else if (javaObject instanceof Collection) {
                // Copied into a Vector for indexed access, so the element order is the
                // collection's iteration order.
                List in = new Vector((Collection)javaObject);
                int len = in.size();
                wrap = cx.newArray(scope, len);
                for (int i = 0; i < len; i++) {
                    Object oIn = in.get(i);
                    Object newVal = wrap(cx, wrap, oIn, null);
                    wrap.put(i, wrap, newVal);
                }               
            } else if (javaObject instanceof Map) {
                wrap = cx.newObject(scope);
                Map in = (Map)javaObject;
                Set keys = in.keySet();
                Iterator<?> it = keys.iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    Object val = in.get(key);
                    Object value = wrap(cx, wrap, val, null);
                    // Keys are stringified, so distinct keys with the same text, such as 1 and
                    // "1", collide, and the later one in iteration order wins.
                    wrap.put(key.toString(), wrap, value);
                }
            } else {
                // Requires the Context to be a VcoContext, or the cast throws ClassCastException.
                VcoContext ctx = (VcoContext)cx;
                try{
                    ctx.setClassShutterSuspended(true);
                    wrap = super.wrapAsJavaObject(cx, scope, javaObject, staticType);
                
                }finally {
                    // Reset in finally so that a failing default wrap does not leave the class
                    // shutter suspended.
                    ctx.setClassShutterSuspended(false);
                }
            }

        }
        return wrap;
    }

}
