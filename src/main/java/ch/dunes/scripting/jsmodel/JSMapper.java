/*
 * Registers the project's scripting classes and maps Java objects to them. Two static tables
 * filled once at class load drive it: CLASSES gives defineInScope and undefineInScope the JS names
 * and classes to add or remove, and WRAPPERS lets wrapObjectInScope find the createInstance for an
 * object's type. Classes must be defined in a scope before objects are wrapped in it, since each
 * createInstance calls the named constructor found there.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.event.JSEvent;
import ch.dunes.scripting.event.JSEventGauge;
import ch.dunes.scripting.event.JSEventSchedule;
import ch.dunes.scripting.event.JSEventTrigger;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.event.PolicyEventGauge;
import ch.dunes.scripting.event.PolicyEventSchedule;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.util.UserToken;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The scripting classes of the project: defines them in a scope and wraps the Java objects they stand for.
 */
public class JSMapper implements ScriptingMapper
{
	/** JS name -> scripting class, every class this mapper defines. */
	private static final Map<String, Class<? extends Scriptable>> CLASSES = new LinkedHashMap<>();

	/** Java type -> the createInstance of its scripting class; subclasses come before their parents. */
	private static final Map<Class<?>, BiFunction<Scriptable, Object, Scriptable>> WRAPPERS = new LinkedHashMap<>();

	/**
	 * Both maps keep insertion order: classes are defined in this order and WRAPPERS is searched
	 * in it. File and Iterator appear only in CLASSES, so scripts can construct them but
	 * wrapObjectInScope never returns one.
	 */
	static
	{
		CLASSES.put(JSWorkflow.JS_NAME, JSWorkflow.class);
		CLASSES.put(JSWorkflowToken.JS_NAME, JSWorkflowToken.class);
		CLASSES.put(JSWorkflowInput.JS_NAME, JSWorkflowInput.class);
		CLASSES.put(JSWorkflowItem.JS_NAME, JSWorkflowItem.class);
		CLASSES.put(JSWorkflowItemCustomCondition.JS_NAME, JSWorkflowItemCustomCondition.class);
		CLASSES.put(JSWorkflowItemEnd.JS_NAME, JSWorkflowItemEnd.class);
		CLASSES.put(JSWorkflowItemGenericCondition.JS_NAME, JSWorkflowItemGenericCondition.class);
		CLASSES.put(JSWorkflowItemInput.JS_NAME, JSWorkflowItemInput.class);
		CLASSES.put(JSWorkflowItemLink.JS_NAME, JSWorkflowItemLink.class);
		CLASSES.put(JSWorkflowItemSubElements.JS_NAME, JSWorkflowItemSubElements.class);
		CLASSES.put(JSWorkflowItemTask.JS_NAME, JSWorkflowItemTask.class);
		CLASSES.put(JSWorkflowItemWaitingEvent.JS_NAME, JSWorkflowItemWaitingEvent.class);
		CLASSES.put(JSWorkflowItemWaitingTimer.JS_NAME, JSWorkflowItemWaitingTimer.class);
		CLASSES.put(JSWorkflowCategory.JS_NAME, JSWorkflowCategory.class);
		CLASSES.put(JSParameter.JS_NAME, JSParameter.class);
		CLASSES.put(JSAttribute.JS_NAME, JSAttribute.class);
		CLASSES.put(JSScriptModule.JS_NAME, JSScriptModule.class);
		CLASSES.put(JSVersionHistoryItem.JS_NAME, JSVersionHistoryItem.class);
		CLASSES.put(JSPolicyTemplate.JS_NAME, JSPolicyTemplate.class);
		CLASSES.put(JSPolicy.JS_NAME, JSPolicy.class);
		CLASSES.put(JSWebView.JS_NAME, JSWebView.class);
		CLASSES.put(JSResourceElement.JS_NAME, JSResourceElement.class);
		CLASSES.put(JSResourceElementCategory.JS_NAME, JSResourceElementCategory.class);
		CLASSES.put(JSMimeAttachment.JS_NAME, JSMimeAttachment.class);
		CLASSES.put(JSQueryResult.JS_NAME, JSQueryResult.class);
		CLASSES.put(JSUrl.JS_NAME, JSUrl.class);
		CLASSES.put(JSProperties.JS_NAME, JSProperties.class);
		CLASSES.put(JSCredential.JS_NAME, JSCredential.class);
		CLASSES.put(JSFile.JS_NAME, JSFile.class);
		CLASSES.put(JSIterator.JS_NAME, JSIterator.class);
		CLASSES.put(JSEvent.JS_NAME, JSEvent.class);
		CLASSES.put(JSEventGauge.JS_NAME, JSEventGauge.class);
		CLASSES.put(JSEventSchedule.JS_NAME, JSEventSchedule.class);
		CLASSES.put(JSEventTrigger.JS_NAME, JSEventTrigger.class);

		WRAPPERS.put(Workflow.class, JSWorkflow::createInstance);
		WRAPPERS.put(WorkflowToken.class, JSWorkflowToken::createInstance);
		WRAPPERS.put(WorkflowInput.class, JSWorkflowInput::createInstance);
		WRAPPERS.put(WorkflowItemCustomCondition.class, JSWorkflowItemCustomCondition::createInstance);
		WRAPPERS.put(WorkflowItemEnd.class, JSWorkflowItemEnd::createInstance);
		WRAPPERS.put(WorkflowItemGenericCondition.class, JSWorkflowItemGenericCondition::createInstance);
		WRAPPERS.put(WorkflowItemInput.class, JSWorkflowItemInput::createInstance);
		WRAPPERS.put(WorkflowItemLink.class, JSWorkflowItemLink::createInstance);
		WRAPPERS.put(WorkflowItemSubElements.class, JSWorkflowItemSubElements::createInstance);
		WRAPPERS.put(WorkflowItemTask.class, JSWorkflowItemTask::createInstance);
		WRAPPERS.put(WorkflowItemWaitingEvent.class, JSWorkflowItemWaitingEvent::createInstance);
		WRAPPERS.put(WorkflowItemWaitingTimer.class, JSWorkflowItemWaitingTimer::createInstance);
		// WorkflowItem follows the specific item types, so any type above that extends it gets its
		// own wrapper and only other items fall back to this one.
		WRAPPERS.put(WorkflowItem.class, JSWorkflowItem::createInstance);
		WRAPPERS.put(WorkflowCategory.class, JSWorkflowCategory::createInstance);
		WRAPPERS.put(ScriptModuleParameter.class, JSParameter::createInstance);
		WRAPPERS.put(Attribute.class, JSAttribute::createInstance);
		WRAPPERS.put(ScriptModule.class, JSScriptModule::createInstance);
		WRAPPERS.put(VersionHistoryItem.class, JSVersionHistoryItem::createInstance);
		WRAPPERS.put(Policy.class, JSPolicy::createInstance);
		WRAPPERS.put(PolicyTemplate.class, JSPolicyTemplate::createInstance);
		WRAPPERS.put(WebView.class, JSWebView::createInstance);
		WRAPPERS.put(ResourceElement.class, JSResourceElement::createInstance);
		WRAPPERS.put(ResourceElementCategory.class, JSResourceElementCategory::createInstance);
		WRAPPERS.put(MimeAttachment.class, JSMimeAttachment::createInstance);
		WRAPPERS.put(DunesQueryResult.class, JSQueryResult::createInstance);
		WRAPPERS.put(URL.class, JSUrl::createInstance);
		WRAPPERS.put(Properties.class, JSProperties::createInstance);
		WRAPPERS.put(UserToken.class, JSCredential::createInstance);
		WRAPPERS.put(PolicyEventGauge.class, JSEventGauge::createInstance);
		WRAPPERS.put(PolicyEventSchedule.class, JSEventSchedule::createInstance);
		WRAPPERS.put(PolicyEventTrigger.class, JSEventTrigger::createInstance);
		// PolicyEvent must stay after its three subclasses; placed earlier it would catch them
		// all. A PolicyEventSchedule fails the Gauge test, matches Schedule and gets
		// JSEventSchedule.createInstance.
		WRAPPERS.put(PolicyEvent.class, JSEvent::createInstance);
	}

	// Nothing to load or unload: the classes are defined per scope.
	public void loadMapper()
	{
	}

	public void unloadMapper()
	{
	}

	public void defineInScope(Scriptable scope)
	{
		for(Map.Entry<String, Class<? extends Scriptable>> e : CLASSES.entrySet())
		{
			try
			{
				// defineClass adds the class's constructor under its class name. A failure stops
				// the loop with an IllegalStateException naming the JS name, and classes defined
				// before it stay in the scope.
				ScriptableObject.defineClass(scope, e.getValue());
			}
			catch(Exception ex)
			{
				throw new IllegalStateException("Cannot define " + e.getKey() + " in scope", ex);
			}
		}
	}

	public void undefineInScope(Scriptable scope)
	{
		for(String name : CLASSES.keySet())
		{
			// deleteProperty removes the name where it is found on the scope or its prototypes and
			// skips absent names; Rhino's own Iterator does not come back.
			ScriptableObject.deleteProperty(scope, name);
		}
	}

	public void defineTypesInScope(Scriptable scope)
	{
		// Types and classes are the same set in this mapper.
		defineInScope(scope);
	}

	// This mapper has no singletons.
	public void defineSingletonsInScope(Scriptable scope)
	{
	}

	public Scriptable wrapObjectInScope(Scriptable scope, Object javaObject)
	{
		for(Map.Entry<Class<?>, BiFunction<Scriptable, Object, Scriptable>> e : WRAPPERS.entrySet())
		{
			// The first entry whose type accepts the object wins. A null object matches nothing
			// and gives null, as does a type with no entry; a PolicyEventGauge skips every entry
			// up to its own.
			if(e.getKey().isInstance(javaObject))
				return e.getValue().apply(scope, javaObject);
		}
		return null;
	}
}
