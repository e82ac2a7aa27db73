/*
 * Keeps a script's parameters in two insertion-ordered maps keyed by name, one holding values and
 * one holding declared types, which setParameter fills together.
 */
package ch.dunes.scripting.jsmodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The parameters of the running script, with their types.
 */
public class ExecutionContextObject
{
	private final Map<String, Object> m_values = new LinkedHashMap<>();
	private final Map<String, String> m_types = new LinkedHashMap<>();

	public void setParameter(String name, String type, Object value)
	{
		// Setting a name again replaces its value and type but keeps its first place in
		// parameterNames order.
		m_values.put(name, value);
		m_types.put(name, type);
	}

	public Set<String> parameterNames()
	{
		return m_values.keySet();
	}

	public Object getParameter(String name)
	{
		return m_values.get(name);
	}

	public String getParameterType(String name)
	{
		return m_types.get(name);
	}
}
