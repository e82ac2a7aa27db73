/*
 * Exposes a custom condition step of a workflow to scripts, using the same creation path as the
 * base wrapper but under its own JS_NAME. Besides name and description it offers both branches:
 * the true branch is the model's out item and the false branch its alternate out item, each
 * wrapped through Definitions. It also exposes the condition's script text.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemCustomCondition extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowCustomConditionItem";

	/**
	 * This static method hides the base factory rather than overriding it, so it must be called on
	 * this class to build a wrapper through the WorkflowCustomConditionItem constructor. Null
	 * input gives null, and any failure becomes an EvaluatorException.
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
    
    private WorkflowItemCustomCondition getWorkflowItemCustomCondition() {
        return (WorkflowItemCustomCondition)m_dbObject;
    }


	public String jsGet_name() {
	    return getWorkflowItemCustomCondition().getDisplayName();
	}
		
	public String jsGet_description() {
	    return getWorkflowItemCustomCondition().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    WorkflowItem item = getWorkflowItemCustomCondition().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
	
	public JSWorkflowItem jsGet_nextItemTrue() {
	    // Delegates to jsGet_nextItem, so nextItemTrue and nextItem name the same item: a
	    // condition whose out item is step B reports B for both.
	    return jsGet_nextItem();
	}
	
	public JSWorkflowItem jsGet_nextItemFalse() {
	    // The false branch reads the alternate out item, the only place this wrapper touches
	    // getAltOutItem.
	    WorkflowItem item = getWorkflowItemCustomCondition().getAltOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
	
	public  String jsGet_script() {
	    return getWorkflowItemCustomCondition().getScriptContent();
	}	
    
	public String getClassName() {
		return JS_NAME;
	}	
}
