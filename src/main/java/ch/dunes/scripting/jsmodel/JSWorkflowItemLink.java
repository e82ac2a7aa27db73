/*
 * Exposes a workflow step that links to another workflow, created like the other item wrappers
 * under the JS_NAME WorkflowLinkItem. Scripts read its name, description and following step from
 * the model, and can also get the linked workflow, which comes straight from the model object and
 * is wrapped as a JSWorkflow.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemLink extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowLinkItem";

	/**
	 * Null input gives null, and failures become an EvaluatorException naming WorkflowLinkItem.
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
    
    private WorkflowItemLink getWorkflowItemLink() {
        return (WorkflowItemLink)m_dbObject;
    }


	public String jsGet_name() {
	    return getWorkflowItemLink().getDisplayName();
	}
		
	public String jsGet_description() {
	    return getWorkflowItemLink().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    WorkflowItem item = getWorkflowItemLink().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
		
	public String getClassName() {
		return JS_NAME;
	}	
	
	
	/**
	 * Returns the linked workflow.
	 */
	public JSWorkflow jsGet_linkedWorkflow() {
	    // The workflow object is taken from the model with no factory lookup. The cast fails with
	    // ClassCastException if Definitions does not return a JSWorkflow.
	    Workflow w = getWorkflowItemLink().getLinkedWorkflow();
	    return (JSWorkflow)Definitions.newScriptableObject(this, w);
	}
}
