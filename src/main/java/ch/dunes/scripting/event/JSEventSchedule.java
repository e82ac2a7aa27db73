package ch.dunes.scripting.event;

import ch.dunes.scripting.jsmodel.Definitions;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scripting event (Schedule)
 */
public class JSEventSchedule extends ScriptableObject {

    public static final String JS_NAME = "EventSchedule";

    private PolicyEventSchedule m_event;

    /** Create a new instance. */
    public static JSEventSchedule createInstance(Scriptable scope, Object event) {
        // A null event yields null, so scripts get no object instead of an empty wrapper.
        if (event == null) {
            return null;
        }
        Context ctx = Context.getCurrentContext();
        JSEventSchedule myObject = null;
        try {
            // Built through the EventSchedule constructor registered in the scope; a failed lookup
            // and a cast to the wrong event type both surface as EvaluatorException.
            myObject = (JSEventSchedule)ctx.newObject(scope, JS_NAME, null);
            myObject.m_event = (PolicyEventSchedule)event;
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
     * Raw millisecond value, -1 when there was no run; lastExecutionDate gives the same time as a
     * Date.
     */
    public long jsGet_lastExec() {
        return m_event.lastExecTime;
    }

    /**
     * @return the next execution date, or null if none (-1)
     * @scriptmethod getter
     */
    public Object jsGet_nextExecutionDate() {
        // Only -1 means no next run; any other value, 0 included, becomes a Date.
        long time = m_event.nextExecTime;
        if (time != -1) {

            Date date = new Date();
            // setTime replaces the current time that new Date() started with.
            date.setTime(time);
            return Definitions.newScriptableObject(this, date);
        }
        return null;
    }

    /**
     * Raw millisecond value, -1 when no run is planned; nextExecutionDate gives the Date form.
     */
    public long jsGet_nextExec() {
        return m_event.nextExecTime;
    }

    /**
     * @return the last execution date, or null if none (-1)
     * @scriptmethod getter
     */
    public Object jsGet_lastExecutionDate() {
        // Only -1 means no last run; any other value, 0 included, becomes a Date.
        long time = m_event.lastExecTime;
        if (time != -1) {

            Date date = new Date();
            date.setTime(time);
            return Definitions.newScriptableObject(this, date);
        }
        return null;
    }

    /** Get the value of the String representation of this object. */
    public String jsGet_valueOf() {
        return "EventSchedule: (" + m_event.source + ")";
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

}
