package ch.dunes.scripting.event;

/**
 * A schedule event: the last and next execution times (-1 for none).
 */
public class PolicyEventSchedule extends PolicyEvent
{
	public long lastExecTime = -1;
	public long nextExecTime = -1;
}
