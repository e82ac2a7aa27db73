package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.ScriptableObject;

/**
 * A file path given by a script (read by JSProperties.load).
 */
public class JSFile extends ScriptableObject
{
	public static final String JS_NAME = "File";

	protected String m_filePath;

	@Override
	public String getClassName()
	{
		return JS_NAME;
	}

	public void jsConstructor(String path)
	{
		m_filePath = path;
	}
}
