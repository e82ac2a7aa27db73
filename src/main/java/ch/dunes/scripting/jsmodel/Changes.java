package ch.dunes.scripting.jsmodel;

/**
 * A change: the target and its new value.
 */
public class Changes
{
	private final String m_target;
	private final Object m_value;

	public Changes(String target, Object value)
	{
		m_target = target;
		m_value = value;
	}

	public String getTarget()
	{
		return m_target;
	}

	public Object getValue()
	{
		return m_value;
	}
}
