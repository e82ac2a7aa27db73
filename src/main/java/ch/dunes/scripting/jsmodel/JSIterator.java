package ch.dunes.scripting.jsmodel;

import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A Java iterator seen from a script (DunesWrapFactory wraps every java.util.Iterator in one).
 * Its JS name replaces Rhino's own Iterator in the scopes where JSMapper defines it.
 */
public class JSIterator extends ScriptableObject
{
	public static final String JS_NAME = "Iterator";

	private Iterator<?> m_iterator;

	@Override
	public String getClassName()
	{
		return JS_NAME;
	}

	public void jsConstructor(Object iterator)
	{
		if(iterator instanceof Wrapper)
			iterator = ((Wrapper)iterator).unwrap();
		if(!(iterator instanceof Iterator))
			throw new EvaluatorException(JS_NAME + " needs a java.util.Iterator");
		m_iterator = (Iterator<?>)iterator;
	}

	public boolean jsFunction_hasNext()
	{
		return m_iterator.hasNext();
	}

	public Object jsFunction_next()
	{
		Scriptable scope = getParentScope() != null ? getParentScope() : this;
		return Context.javaToJS(m_iterator.next(), scope);
	}
}
