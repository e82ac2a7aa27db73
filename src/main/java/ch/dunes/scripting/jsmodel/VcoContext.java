package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * The Context of the scripts (made by VcoContextFactory).
 */
public class VcoContext extends Context
{
	private boolean m_classShuttingSuspended;

	protected VcoContext(ContextFactory factory)
	{
		super(factory);
	}

	public void setClassShuttingSuspended(boolean suspended)
	{
		m_classShuttingSuspended = suspended;
	}

	public boolean isClassShuttingSuspended()
	{
		return m_classShuttingSuspended;
	}
}
