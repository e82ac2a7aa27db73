/*
 * Exposes a server Attribute to scripts with read-only name, type and value. createInstance builds
 * it through the Attribute constructor in the scope, then stores the model object that the getters
 * read.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.Attribute;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSAttribute extends JSObject
{
	public static final String JS_NAME = "Attribute";

	public static JSObject createInstance(Scriptable scope, Object modelObject) throws EvaluatorException
	{
		if(modelObject == null)
			return null;
		Context ctx = Context.getCurrentContext();
		JSObject myObject = null;
		try
		{
			Object[] args = { modelObject };
			// newObject finds the constructor in the scope, so the class must be defined there
			// first; a missing class, no current Context or a wrong type all become the
			// EvaluatorException below.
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

	private Attribute getAttribute()
	{
		return (Attribute)m_dbObject;
	}

	public String jsGet_name()
	{
		return getAttribute().getName();
	}

	public String jsGet_type()
	{
		return getAttribute().getType();
	}

	public Object jsGet_value()
	{
		try
		{
			// The value is read with this object's factory, or else the model object's, and
			// becomes a script value scoped here.
			return Definitions.newScriptableObject(this, getAttribute().getValue(getFactory()));
		}
		catch(Exception e)
		{
			throw new EvaluatorException("Cannot read the value of attribute '" + getAttribute().getName() + "' : " + e.getMessage());
		}
	}
}
