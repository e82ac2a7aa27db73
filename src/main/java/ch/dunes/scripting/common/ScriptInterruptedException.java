/*
 * A message-only Error, so catch (Exception) handlers do not intercept it.
 */
package ch.dunes.scripting.common;

public class ScriptInterruptedException extends Error {
    public ScriptInterruptedException(String msg) {
        super(msg);

    }
}
