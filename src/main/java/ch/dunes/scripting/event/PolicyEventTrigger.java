package ch.dunes.scripting.event;

import java.util.Properties;

/**
 * A trigger event: the trigger's name and the values it carries.
 */
public class PolicyEventTrigger extends PolicyEvent
{
	public String triggerName;
	public Properties properties;
}
