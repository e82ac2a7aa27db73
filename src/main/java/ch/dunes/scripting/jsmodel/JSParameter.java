/*
 * Exposes a ScriptModuleParameter to scripts as a Parameter with read-only name and type.
 * createInstance builds it through the scope's Parameter constructor, so JSMapper must have
 * defined the class there, and stores the parameter that the getters cast and read.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.dunes.ScriptModuleParameter;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSParameter extends JSObject
{
	public static final String JS_NAME = "Parameter";

	public static JSObject createInstance(Scriptable scope, Object modelObject) throws EvaluatorException
	{
		if(modelObject == null)
			return null;
		Context ctx = Context.getCurrentContext();
		JSObject myObject = null;
		try
		{
			Object[] args = { modelObject };
			myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);
			// Any exception here, including a missing constructor, is rethrown as an
			// EvaluatorException carrying its text.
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

	private ScriptModuleParameter getScriptModuleParameter()
	{
		return (ScriptModuleParameter)m_dbObject;
	}

	public String jsGet_name()
	{
		return getScriptModuleParameter().getName();
	}

	public String jsGet_type()
	{
		return getScriptModuleParameter().getType();
	}
}
