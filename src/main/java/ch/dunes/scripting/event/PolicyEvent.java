package ch.dunes.scripting.event;

/**
 * An event that a policy hands to a script.
 */
public class PolicyEvent
{
	public Object source;
	public long when;
	/** Who consumed the event, null while nobody has. */
	public String consumedBy;

	public void consume(String source)
	{
		consumedBy = source;
	}
}
