package ch.dunes.scripting.jsmodel;

/**
 * The root scope of a running script.
 */
public interface IScriptingRoot
{
	ExecutionContextObject getExecutionContext();
}
