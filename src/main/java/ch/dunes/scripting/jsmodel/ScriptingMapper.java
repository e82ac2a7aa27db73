package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Scriptable;

/**
 * Defines a set of scripting classes in a scope and wraps the Java objects they stand for.
 */
public interface ScriptingMapper
{
	void loadMapper();

	void unloadMapper();

	void defineInScope(Scriptable scope);

	void undefineInScope(Scriptable scope);

	void defineTypesInScope(Scriptable scope);

	void defineSingletonsInScope(Scriptable scope);

	/** The scripting object for the Java object, or null when this mapper has none for it. */
	Scriptable wrapObjectInScope(Scriptable scope, Object javaObject);
}
