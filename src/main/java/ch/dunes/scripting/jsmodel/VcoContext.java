/*
 * A Rhino Context with one extra flag, whether the class shutter is suspended; this class only
 * stores the flag and answers it back, false until set.
 */
package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * The Context of the scripts (made by VcoContextFactory).
 */
public class VcoContext extends Context
{
	private boolean m_classShutterSuspended;

	protected VcoContext(ContextFactory factory)
	{
		super(factory);
	}

	public void setClassShutterSuspended(boolean suspended)
	{
		m_classShutterSuspended = suspended;
	}

	public boolean isClassShutterSuspended()
	{
		return m_classShutterSuspended;
	}
}
