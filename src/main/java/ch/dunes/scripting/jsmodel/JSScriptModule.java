/*
 * Exposes a ScriptModule to scripts as a ScriptModule with a read-only name beside the inherited
 * id. createInstance builds the wrapper through the constructor defined in the scope and stores
 * the module the getter reads.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.dunes.ScriptModule;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSScriptModule extends JSObject
{
	public static final String JS_NAME = "ScriptModule";

	public static JSObject createInstance(Scriptable scope, Object modelObject) throws EvaluatorException
	{
		// A null module gives null, never an empty wrapper.
		if(modelObject == null)
			return null;
		Context ctx = Context.getCurrentContext();
		JSObject myObject = null;
		try
		{
			Object[] args = { modelObject };
			myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);
			myObject.setModelObject(modelObject);
		}
		catch(Exception e)
		{
			throw new EvaluatorException("Cannot create " + JS_NAME + " object : " + e);
		}
		return myObject;
	}

	@Override
	public String getClassName()
	{
		return JS_NAME;
	}

	private ScriptModule getScriptModule()
	{
		return (ScriptModule)m_dbObject;
	}

	public String jsGet_name()
	{
		return getScriptModule().getName();
	}
}
