/*
 * Provides a script map that stores string-keyed entries as its own Rhino properties. It is filled
 * from a Java Map when constructed, or from properties-format text through load. It can be
 * exported as a Hashtable, which is what unwrap and JSPolicyTemplate.apply use, or as
 * java.util.Properties. load accepts a URL, a file path, literal text, a JSUrl or a JSFile. Before
 * it opens a local file, it checks read rights through the default file access rights.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class JSProperties extends NativeObject implements Wrapper
{
	public static final String JS_NAME = "Properties";
	   
	/**
	 * Returns null for null input. Otherwise the context builds the type, which runs jsConstructor
	 * with prop, so entries are copied into this object rather than bound as a model.
	 */
	public static JSProperties createInstance(Scriptable scope, Object prop) throws EvaluatorException
	{
		if(prop==null)
		{
			return null;
		}
		
		Context ctx = Context.getCurrentContext();
		JSProperties myObject = null;
		
		try {
			myObject = (JSProperties) ctx.newObject(scope, JS_NAME,new Object[]{ prop });
		}catch(Exception e)
		{
			throw new EvaluatorException("Cannot create Properties object : " + e);
		}
		
		return myObject;
	}
	   
	public String getClassName()
	{
		return JS_NAME;
	}		
	
	public void jsFunction_put(String key, Object value)
	{
		put(key, this, value);		
	}
	
	/**
	 * Returns the value held before deletion. For a missing key this is whatever Rhino's get
	 * returns, not null.
	 */
	public Object jsFunction_remove(String key)
	{
		Object obj = get(key,this);
		delete(key);
		return obj;
	}
	
	public Object jsFunction_get(String key)
	{
		// The has check makes a missing key return null instead of Rhino's NOT_FOUND marker.
		if(!has(key, this))return null;
		Object ret = get(key, this);
		return Context.javaToJS(ret, this);
	}
	
	public Object jsGet_keys()
	{
		return Context.javaToJS(getIds(), this);
	}
	
	/**
	 * Only Map input is copied, with each key turned into a string by toString. Later keys
	 * overwrite earlier ones, and any non-Map value leaves the object unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void jsConstructor(Object value)
	{
		if(value instanceof Map)
		{
			Map map = (Map)value;
			for (Iterator i = map.keySet().iterator(); i.hasNext();) {
				Object key = i.next();
				Object val = map.get(key);										
				put(key.toString(), this, val);
			}
		}		
	}
	
	/**
	 * Null values are skipped because Hashtable rejects them. Keys keep the id objects Rhino
	 * returns.
	 */
	public Hashtable<Object, Object> getHashtable()
	{ 
		Hashtable<Object, Object> prop = new Hashtable<>();
		Object[] keys = this.getIds();
		for (Object key : keys)
		{
			String k = key.toString();
			Object val = get(k, this);
			if(val!=null)
			{
				prop.put(key, val);
			}
		}
		return prop;
	}
	
	/**
	 * Values are stored through toString, and null values are left out.
	 */
	public Properties getProperties()
	{
		Properties prop = new Properties();
		Object[] keys = this.getIds();
		for (Object key : keys )
		{
			String k = key.toString();
			Object val = get(k, this);
			if(val!=null)
			{
				prop.setProperty(k,val.toString());
			}
		}
		return prop;
	}
	
	/**
	 * Load from file, string or url
	 * @param input a URL, a file path or the properties data itself (String), a JSUrl or a JSFile
	 */
	public void jsFunction_load(Object input)
	{
		Properties prop = new Properties();
		InputStream in = null;
		
		
		// A string is tried first as a URL, then as a file path, and finally as the properties
		// text itself. For example, "a=1\nb=2" is neither a URL nor an existing file, so it is
		// parsed into two entries.
		if(input instanceof String)
		{		
			try{
				URL url = new URL((String)input);
				checkUrlReadRights(url);
				in = url.openStream();
			}
			catch(MalformedURLException e){
				// not a URL, try it as a file path
			}
			catch(IOException e)
			{
				throw new EvaluatorException("Unable to fetch URL : "+ (String)input + ", I/O error");
			}
			
			// Read rights are checked only for a file that exists. A missing path makes
			// FileInputStream throw, and the code then falls through to treating the string as
			// data.
			if(in==null)
			{
				try {
					File file = new File((String)input);
					if(file.exists())
					{
						checkReadRights(file);
					}
					in = new FileInputStream(file);							
				} catch (FileNotFoundException e) {
					// not a file, fall back to reading the string as data
				}							
			}
			
			// maybe the parameter contains the data to load
			if(in == null)
			{
				in = new ByteArrayInputStream(((String)input).getBytes());
			}			
		}
		else if(input instanceof JSUrl)
		{
			URL url = ((JSUrl)input).m_url;
			checkUrlReadRights(url);
			try
			{
				in = url.openStream();
			} 
			catch (IOException e)
			{
				throw new EvaluatorException("Unable to fetch URL : "+ ((JSUrl)input).m_url + ", I/O error");
			}
		}
		else if(input instanceof JSFile)
		{
			try {
				checkReadRights(new File(((JSFile)input).m_filePath));
				in = new FileInputStream(((JSFile)input).m_filePath);							
			} catch (FileNotFoundException e) {
				throw new EvaluatorException("File not found : "+ ((JSFile)input).m_filePath);
			}				
		}
		else
		{
			throw new EvaluatorException("Invalide parameter");
		}
				
		// The stream is closed even if parsing fails. Loaded entries are merged through
		// jsConstructor, overwriting existing keys and keeping the others.
		try
		{			
			try
			{
				prop.load(in);
			}
			finally
			{
				if(in!=null)
					in.close();
			}
			jsConstructor(prop);				
		}
		catch(IOException e)
		{
			throw new EvaluatorException("Unable to load properties : "+ input);
		}				

	}

	/**
	 * The rights check applies only when JSUrl.localFile maps the URL to a local file; other URLs
	 * are opened without it.
	 */
	private static void checkUrlReadRights(URL url)
	{
		File file = JSUrl.localFile(url);
		if(file != null)
		{
			checkReadRights(file);
		}
	}

	/**
	 * Any exception while looking up the rights counts as a denial, so the read is refused.
	 */
	private static void checkReadRights(File file)
	{
		boolean allowed;
		try
		{
			allowed = FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(file, FileHandlerAccessRights.Rights.read);
		}
		catch(Exception e)
		{
			allowed = false;
		}
		if(!allowed)
		{
			throw new EvaluatorException("Permission denied on file '"+file.getPath()+"' , read not allowed");
		}
	}

    /**
     * String conversion in scripts yields "Properties:" plus the hash code, not the entries.
     */
    public Object getDefaultValue(Class typeHint) {
		return JS_NAME+":"+this.hashCode();
	}

	/**
	 * Unwrapping returns a new Hashtable snapshot, so changes made to it do not reach this object.
	 */
	public Object unwrap() {
		return getHashtable();		
	}
}
