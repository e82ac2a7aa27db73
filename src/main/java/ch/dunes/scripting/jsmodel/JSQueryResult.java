/*
 * Lets scripts read a DunesQueryResult that createInstance binds as the model. The result's
 * elements are each wrapped as script objects, and the total count and partial flag pass straight
 * through.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.query.DunesQueryResult;

import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSQueryResult extends JSObject implements Scriptable
{

    public static final String JS_NAME = "QueryResult";
    
    /**
     * Returns null for null input. Otherwise it builds the registered "QueryResult" type through
     * the current context and binds obj as its model, wrapping any failure in an
     * EvaluatorException.
     */
    public static JSObject createInstance(Scriptable scope, Object obj) throws EvaluatorException
    {
        if(obj == null) {
            return null;
        }
        
        Context ctx = Context.getCurrentContext();
        JSObject myObject = null; 
        
        try {
            Object[] args = { obj };
            myObject = (JSObject) ctx.newObject(scope, JS_NAME, args);
            myObject.setModelObject(obj);
        }catch(Exception e)
        {
            throw new EvaluatorException("Cannot create QueryResult object : " + e);
        }
        
        return myObject;
    }
    
  
    public String getClassName()
    {
        return JS_NAME;
    }
    
    private DunesQueryResult getDunesQueryResult()
    {
        return (DunesQueryResult) m_dbObject;
    }
    
    /**
     * Returns a plain Java array of wrapped elements in list order, or null when the result has no
     * element list.
     */
    public Object jsGet_elements()
    {
        List elements = getDunesQueryResult().getElements();
        if(elements != null) {
            Object[] result = new Object[elements.size()];
            int i = 0;
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                Object element = iter.next();

                result[i] = Definitions.newScriptableObject(this,element);
                i++;
            }
            return result;
        }else{
            return null;
        }            
    }
    
    public Number jsGet_totalCount()
    {
        return getDunesQueryResult().getTotalCount();
    }
    
    public Boolean jsGet_partial()
    {
        return getDunesQueryResult().isPartialResult();
    }
    
}
