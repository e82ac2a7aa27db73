/*
 * Exposes a workflow end step to scripts through the shared creation path, under the JS_NAME
 * WorkflowItemEnd. Its name is the fixed text End rather than the model's display name. Its
 * description comes from the model, and it declares no following-item getter of its own.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowItemEnd;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemEnd extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowItemEnd";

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
    
    private WorkflowItemEnd getWorkflowItemEnd() {
        return (WorkflowItemEnd)m_dbObject;
    }


	public String jsGet_name() {
	    // The model's display name is never read here, so scripts see End whatever the step is
	    // called in the model.
	    return "End";
	}
		
	public String jsGet_description() {
	    return getWorkflowItemEnd().getDescription();
	}
    
	public String getClassName() {
		return JS_NAME;
	}	
}
