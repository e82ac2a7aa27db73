package ch.dunes.scripting.jsmodel;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObject;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the scripting model classes: a JavaScript object around a model object of the server.
 */
public abstract class JSObject extends ScriptableObject implements Wrapper
{
	protected static final Logger log = LoggerFactory.getLogger(JSObject.class);

	protected Object m_dbObject;

	private IVSOFactory m_factory;

	public void setModelObject(Object modelObject)
	{
		m_dbObject = modelObject;
	}

	public void setFactory(IVSOFactory factory)
	{
		m_factory = factory;
	}

	/** The factory set on this object, else the model object's own. */
	public IVSOFactory getFactory()
	{
		if(m_factory != null)
			return m_factory;
		return m_dbObject instanceof ModelObject ? ((ModelObject)m_dbObject).getFactory() : null;
	}

	public String getID()
	{
		return m_dbObject instanceof ModelObject ? ((ModelObject)m_dbObject).getId() : null;
	}

	public String jsGet_id()
	{
		return getID();
	}

	public Object unwrap()
	{
		return m_dbObject;
	}
}
