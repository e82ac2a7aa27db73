/*
 * Exposes a workflow task step to scripts, created under the JS_NAME WorkflowTaskItem. Besides
 * name, description, following step and script text, it reports whether the task calls an action
 * or starts a workflow, judged by which model fields are set. It fetches the called workflow by id
 * through the model's factory, and lists the script modules referenced by the task's script, found
 * by PackageHelper. Every result is wrapped through Definitions before scripts see it.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWorkflowItemTask extends JSWorkflowItem implements org.mozilla.javascript.Scriptable
{
	// JS part
	public static final String JS_NAME = "WorkflowTaskItem";

	/**
	 * Returns null for a null model. Construction or attach failures become an EvaluatorException.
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
    
    private WorkflowItemTask getWorkflowItemTask() {
        return (WorkflowItemTask)m_dbObject;
    }


	public String jsGet_name() {
	    return getWorkflowItemTask().getDisplayName();
	}
		
	public String jsGet_description() {
	    return getWorkflowItemTask().getDescription();
	}
	
	public JSWorkflowItem jsGet_nextItem() {
	    WorkflowItem item = getWorkflowItemTask().getOutItem();
	    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, item);
	    return result;
	}
	

	
	public  String jsGet_script() {
	    return getWorkflowItemTask().getScriptContent();
	}
		
	public String getClassName() {
		return JS_NAME;
	}
	
	/**
	 * Tells whether this task is an action call.
	 */
	public boolean jsGet_isActionCall() {
	    // True whenever the model's scriptModuleName field is set. The check does not look at
	    // workflowId, so a task can report both kinds of call at once.
	    return getWorkflowItemTask().scriptModuleName != null;
	}
	
	/**
	 * Tells whether this task is on start workflow call.
	 */
	public boolean jsGet_isStartWorkflowCall() {
	    return getWorkflowItemTask().workflowId != null;
	}
	
	/**
	 * Returns the linked workflow (if it's called).
	 */
	public JSWorkflow jsGet_linkedWorkflow() {
	    // Without a workflowId there is nothing to fetch, and the getter returns null. Otherwise
	    // the id is resolved through the model's factory, and any lookup error becomes an
	    // EvaluatorException with a fixed message that drops the cause.
	    if (getWorkflowItemTask().workflowId != null) {
	        // This cast comes before the try, so a factory of the wrong type throws
	        // ClassCastException rather than EvaluatorException.
	        IVSOFactory factory = (IVSOFactory)getWorkflowItemTask().getWorkflow().getFactory();
	        try {
	            Workflow wf = factory.getWorkflowForId(getWorkflowItemTask().workflowId);
	            return (JSWorkflow)Definitions.newScriptableObject(this, wf);
	        }
	        catch (Exception e) {
	            throw new EvaluatorException("Cannot fetch linked workflow");
	        }
	    }
	    return null;
	}
	
	/**
	 * Used action calls. Set of ScriptModule objects.
	 */
	public Object jsGet_usedActions() {
	    PackageHelper.PackageCaching list = new PackageHelper.PackageCaching();	    
	    IVSOFactory factory = (IVSOFactory)getWorkflowItemTask().getWorkflow().getFactory();
	    try {
            // Scans the task's script text for referenced script modules and collects them into
            // list. An interrupt during the scan reaches scripts as an EvaluatorException.
            PackageHelper.fillUsedScriptModulesInScript(list, factory, getWorkflowItemTask().getScriptContent());
        } catch (InterruptedException e) {
            throw new EvaluatorException("Interrupted");
        }
	    // The array is sized from list.size() and filled from list.getElements(), each element
	    // cast to ScriptModule and wrapped. The finished array is then wrapped itself, so scripts
	    // receive a single scriptable value.
	    JSScriptModule[] result = new JSScriptModule[list.size()];
	    int i = 0;
	    for (Iterator iter = list.getElements().iterator(); iter.hasNext();) {
            ScriptModule sm = (ScriptModule) iter.next();
            result[i] = (JSScriptModule)Definitions.newScriptableObject(this, sm);
            i++;
        } 
	    return Definitions.newScriptableObject(this, result);
	}
}
