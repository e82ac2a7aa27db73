/*
 * Exposes a MimeAttachment to scripts as read-only name, mimeType and content. createInstance
 * builds the wrapper through the scope's MimeAttachment constructor and stores the attachment that
 * the getters read.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.fileattachment.MimeAttachment;

import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSMimeAttachment extends JSObject
{
	public static final String JS_NAME = "MimeAttachment";

	public static JSObject createInstance(Scriptable scope, Object modelObject) throws EvaluatorException
	{
		if(modelObject == null)
			return null;
		Context ctx = Context.getCurrentContext();
		JSObject myObject = null;
		try
		{
			Object[] args = { modelObject };
			myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);
			// Stored after construction so the getters always see this attachment; any failure
			// becomes an EvaluatorException.
			myObject.setModelObject(modelObject);
		}
		catch(Exception e)
		{
			throw new EvaluatorException("Cannot create " + JS_NAME + " object : " + e);
		}
		return myObject;
	}

	@Override
	public String getClassName()
	{
		return JS_NAME;
	}

	private MimeAttachment getMimeAttachment()
	{
		return (MimeAttachment)m_dbObject;
	}

	public String jsGet_name()
	{
		return getMimeAttachment().getName();
	}

	public String jsGet_mimeType()
	{
		return getMimeAttachment().getMimeType();
	}

	public String jsGet_content()
	{
		byte[] content = getMimeAttachment().getContent();
		// Content bytes are decoded as UTF-8, so bytes that are not valid UTF-8 become replacement
		// characters; null content gives null.
		return content != null ? new String(content, StandardCharsets.UTF_8) : null;
	}
}
