/*
 * Exposes a workflow input step to scripts, created through the shared pattern under the JS_NAME
 * WorkflowInputItem. Scripts can read its display name and description from the model and reach
 * the single following step through the model's out item, wrapped by Definitions.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemInput;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemInput extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowInputItem";

	/**
	 * Returns null for a null model and turns any construction failure into an EvaluatorException.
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
    
    private WorkflowItemInput getWorkflowItemInput() {
        return (WorkflowItemInput)m_dbObject;
    }


	public String jsGet_name() {
	    return getWorkflowItemInput().getDisplayName();
	}
		
	public String jsGet_description() {
	    return getWorkflowItemInput().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    // The cast to JSWorkflowItem assumes Definitions wraps the out item as an item wrapper.
	    WorkflowItem item = getWorkflowItemInput().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
    
	public String getClassName() {
		return JS_NAME;
	}	
}
