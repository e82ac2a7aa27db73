package ch.dunes.scripting.event;

import ch.dunes.scripting.jsmodel.Definitions;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scripting event (Triggered)
 */
public class JSEventTrigger extends ScriptableObject {

    public static final String JS_NAME = "EventTrigger";

    private PolicyEventTrigger m_event;

    /** Create a new instance. */
    public static JSEventTrigger createInstance(Scriptable scope, Object event) {
        // A null event yields null, so scripts get no object instead of an empty wrapper.
        if (event == null) {
            return null;
        }
        Context ctx = Context.getCurrentContext();
        JSEventTrigger myObject = null;
        try {
            // Built through the EventTrigger constructor registered in the scope; a failed lookup
            // and a cast to the wrong event type both surface as EvaluatorException.
            myObject = (JSEventTrigger)ctx.newObject(scope, JS_NAME, null);
            myObject.m_event = (PolicyEventTrigger)event;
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
     * @return the trigger name
     * @scriptmethod getter
     */
    public String jsGet_triggerName() {
        return m_event.triggerName;
    }

    /** Get the value of the String representation of this object. */
    public String jsGet_valueOf() {
        return "EventTrigger: (" + m_event.source + ")";
    }

    /** Return the default value. */
    public Object getDefaultValue(Class typeHint) {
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

    /**
     * get a value from the triggered event
     * 
     * @param key the property name
     * @scriptmethod
     */
    public String jsFunction_getValue(String key) {
        // An event without properties answers null for every key, just like a missing key.
        if (m_event.properties != null) {
            return m_event.properties.getProperty(key);
        }
        return null;
    }

}
