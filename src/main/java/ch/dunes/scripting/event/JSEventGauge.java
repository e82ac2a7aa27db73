package ch.dunes.scripting.event;

import ch.dunes.scripting.jsmodel.Definitions;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scripting event (Gauge)
 */
public class JSEventGauge extends ScriptableObject {

    public static final String JS_NAME = "EventGauge";

    private PolicyEventGauge m_event;

    /** Create a new instance. */
    public static JSEventGauge createInstance(Scriptable scope, Object event) {
        // A null event yields null, so scripts get no object instead of an empty wrapper.
        if (event == null) {
            return null;
        }
        Context ctx = Context.getCurrentContext();
        JSEventGauge myObject = null;
        try {
            // Built through the EventGauge constructor registered in the scope; a failed lookup
            // and a cast to the wrong event type both surface as EvaluatorException.
            myObject = (JSEventGauge)ctx.newObject(scope, JS_NAME, null);
            myObject.m_event = (PolicyEventGauge)event;
        } catch (Exception e) {
            throw new EvaluatorException("Cannot create Date object : " + e);
        }
        return myObject;
    }

    public String getClassName() {
        return JS_NAME;
    }

    /**
     * @return the source as object
     * @scriptmethod getter
     */
    public Object jsGet_source() {
        // Wrapped through the shared mappers on every read; a null source stays null.
        if (m_event.source != null) {
            return Definitions.newScriptableObject(this, m_event.source);
        }
        return null;
    }

    /**
     * @return when
     * @scriptmethod getter
     */
    public long jsGet_when() {
        return m_event.when;
    }

    /**
     * @return the performance key
     * @scriptmethod getter
     */
    public String jsGet_perfKey() {
        // The script property perfKey reads the event's key field.
        return m_event.key;
    }

    /**
     * @return the value
     * @scriptmethod getter
     */
    public double jsGet_value() {
        return m_event.value;
    }

    /**
     * @return the device
     * @scriptmethod getter
     */
    public String jsGet_device() {
        return m_event.device;
    }

    /** Get the value of the String representation of this object. */
    public String jsGet_valueOf() {
        return "EventGauge: (" + m_event.source + ")";
    }

    /** Return the default value. */
    public Object getDefaultValue(Class typeHint) {
        // The same string is returned whatever the type hint.
        return getClassName() + ":" + toString();
    }

    /**
     * consume the event
     * 
     * @param source the source of the consume
     * @scriptmethod
     */
    public void jsFunction_consume(String source) {
        m_event.consume(source);
    }

}
