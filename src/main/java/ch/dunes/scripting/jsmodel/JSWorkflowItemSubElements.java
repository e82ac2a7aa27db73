/*
 * Exposes a workflow step that calls several workflows, created under the JS_NAME
 * WorkflowMultipleCallItem. Besides name, description and following step, it builds an array of
 * the called workflows from the model's sub-elements, resolving each local one by id through the
 * workflow's factory. Remote sub-elements get no lookup and leave their slot empty. Lookups happen
 * on every read of linkedWorkflows, not once.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;

import java.util.Collection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemSubElements extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowMultipleCallItem";

	/**
	 * Returns null for a null model, and any failure becomes an EvaluatorException.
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
    
    private WorkflowItemSubElements getWorkflowItemSubElements() {
        return (WorkflowItemSubElements)m_dbObject;
    }

	public String jsGet_name() {
	    return getWorkflowItemSubElements().getDisplayName();
	}
		
	public String jsGet_description() {
	    return getWorkflowItemSubElements().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    WorkflowItem item = getWorkflowItemSubElements().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
		
	public String getClassName() {
		return JS_NAME;
	}
	
	/**
	 * Returns the linked workflows; remote elements stay null.
	 */
	public JSWorkflow[] jsGet_linkedWorkflows() {
	    // Slots follow the collection's iteration order, and i advances for every element, remote
	    // or not, so positions stay aligned. For example, elements A local, B remote and C local
	    // give [A, null, C]; an empty collection gives an empty array.
	    Collection<WorkflowItemSubElement> all = getWorkflowItemSubElements().getWfItemSubElements();
	    JSWorkflow[] result = new JSWorkflow[all.size()];
	    int i = 0;
	    for (WorkflowItemSubElement element : all) {
	        String wfId = element.getLinkedWorkflowId();
	        if (!element.isRemote()) {
    	        // Each local sub-element costs one server lookup per read of this property, and a
    	        // failed lookup aborts the whole array.
    	        Workflow wf = findWorkflowForId(wfId);
    	        result[i] = (JSWorkflow)Definitions.newScriptableObject(this, wf);
	        }
	        i++;
	    }
	    return result;
	}
	
	/**
	 * Fetch the workflow on the server for the id
	 * @param id id to resolve against the server
	 * @return workflow found
	 */
	private Workflow findWorkflowForId(String id) throws EvaluatorException {
	    // The factory cast sits outside the try, so a factory that is not an IVSOFactoryClient
	    // throws ClassCastException, not EvaluatorException. Lookup errors inside the try are
	    // replaced by a fixed message that drops the cause.
	    IVSOFactoryClient factory = (IVSOFactoryClient)getWorkflowItemSubElements().getWorkflow().getFactory();
        try {
            Workflow wf = factory.getWorkflowForId(id);
            return wf;
        } catch (Exception e) {
            throw new EvaluatorException("Server error, cannot find workflow");
        }	    
	}
}
