/*
 * Wraps a version history item from the model as the read-only "VersionHistoryItem" scripting
 * type: createInstance binds the model object, and each getter reads a field from it.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.dunes.VersionHistoryItem;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSVersionHistoryItem extends JSObject
{
	public static final String JS_NAME = "VersionHistoryItem";
    
        /**
         * A null item yields null instead of a wrapper; otherwise the item is both passed to the
         * constructor and bound as the model object.
         */
        public static JSObject createInstance(Scriptable scope, Object vh) throws EvaluatorException
        {
                if(vh == null)
                        return null;

                Context ctx = Context.getCurrentContext();

                JSObject myObject = null;

                try 
                {
                        Object[] args = { vh };

                        myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);

                        myObject.setModelObject(vh);
                }
                catch(Exception e)
                {
                        throw new EvaluatorException("Cannot create " + JS_NAME + " object : " + e);
                }

                return myObject;
        }

	private VersionHistoryItem getVersionHistoryItem()
	{
		// Valid only after setModelObject has run, which createInstance does.
		return (VersionHistoryItem)m_dbObject;
	}
	
	public String jsGet_comment()
	{
		return getVersionHistoryItem().getComment();
	}

	public Object jsGet_date()
	{
		// The date is wrapped so that scripts get a scripting date object instead of a raw Java
		// value.
		return Definitions.newScriptableObject(this, getVersionHistoryItem().getDate());
	}

	public String jsGet_version()
	{
		return getVersionHistoryItem().getVersion();
	}

	public String jsGet_user()
	{
		return getVersionHistoryItem().getUsername();
	}

	@Override
        public String getClassName()
        {
                return JS_NAME;
        }

}
