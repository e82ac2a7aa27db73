/*
 * Exposes a workflow step that waits for an event, created under the JS_NAME
 * WorkflowItemWaitingEvent. Scripts can read its display name and description from the model and
 * step to the following item through the model's out item, which Definitions wraps. No event
 * details are exposed here.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemWaitingEvent extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowItemWaitingEvent";

	/**
	 * This hides the base factory. A null model returns null, and failures while running the
	 * script-side constructor or attaching the model become an EvaluatorException.
	 */
	public static JSObject createInstance(Scriptable scope, Object modelObject) throws EvaluatorException {
        if (modelObject == null)
            return null;
        Context ctx = Context.getCurrentContext();
        JSObject myObject = null;
        try {
            Object[] args = {modelObject};
            myObject = (JSObject)ctx.newObject(scope,
                                               JS_NAME, 
                                               args);
            myObject.setModelObject(modelObject);
        } catch (Exception e) {
            throw new EvaluatorException("Cannot create " + JS_NAME + " object : " + e);        
        }
        return myObject;
    }
    
    private WorkflowItemWaitingEvent getWorkflowItemWaitingEvent() {
        return (WorkflowItemWaitingEvent)m_dbObject;
    }

	public String jsGet_name() {
	    return getWorkflowItemWaitingEvent().getDisplayName();
	}
	
	public String jsGet_description() {
	    return getWorkflowItemWaitingEvent().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    // The step after the wait is the model's out item, cast to an item wrapper after
	    // Definitions builds it.
	    WorkflowItem item = getWorkflowItemWaitingEvent().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
		
	public String getClassName() {
		return JS_NAME;
	}
	
}
