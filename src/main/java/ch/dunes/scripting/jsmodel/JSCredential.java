/*
 * Wraps a UserToken as a script Credential that adds no script properties to the inherited id.
 * Java code gets the token back through getUserToken.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.util.UserToken;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSCredential extends JSObject
{
	public static final String JS_NAME = "Credential";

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
			// The token is stored after construction, so the wrapper holds it whatever the
			// constructor did with its argument.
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

	public UserToken getUserToken()
	{
		// JSMapper routes UserToken instances here, so the cast holds for wrappers it made.
		return (UserToken)m_dbObject;
	}
}
