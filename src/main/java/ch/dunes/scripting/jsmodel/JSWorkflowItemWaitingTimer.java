/*
 * Exposes a workflow step that waits on a timer, created under the JS_NAME
 * WorkflowItemWaitingTimer. Scripts can read its display name and description from the model and
 * move to the following step through the model's out item, which Definitions wraps. No timer
 * settings are exposed here.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemWaitingTimer extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowItemWaitingTimer";

	/**
	 * Static and hiding the base version, so the constructor name used is this class's JS_NAME.
	 * Null input yields null, and any failure becomes an EvaluatorException.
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
    
    private WorkflowItemWaitingTimer getWorkflowItemWaitingTimer() {
        return (WorkflowItemWaitingTimer)m_dbObject;
    }

	public String jsGet_name() {
	    return getWorkflowItemWaitingTimer().getDisplayName();
	}
	
	public String jsGet_description() {
	    return getWorkflowItemWaitingTimer().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    // The step after the timer is the model's out item; the cast fails if Definitions does not
	    // return an item wrapper.
	    WorkflowItem item = getWorkflowItemWaitingTimer().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
		
	public String getClassName() {
		return JS_NAME;
	}
	
}
