package ch.dunes.scripting.event;

/**
 * A gauge event: a measured value of a device.
 */
public class PolicyEventGauge extends PolicyEvent
{
	public String key;
	public double value;
	public String device;
}
