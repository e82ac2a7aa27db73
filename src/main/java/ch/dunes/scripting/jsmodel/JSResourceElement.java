/*
 * Lets scripts read and change a ResourceElement. Setters for name, description and MIME type
 * persist through the factory straight away. Content can be written to a file, returned as a
 * MimeAttachment, or replaced from a file or from an attachment. Methods that touch content,
 * history or category call loadContent first, and failures reach scripts as EvaluatorException.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.io.FileHelper;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSResourceElement extends JSObject
{
    
	private static final long serialVersionUID = 1L;

	public static final String JS_NAME = "ResourceElement";
    
	
    /**
     * Returns null for null input. Otherwise it builds the registered "ResourceElement" type
     * through the current context and binds obj as its model.
     */
    public static JSObject createInstance(Scriptable scope, Object obj) throws EvaluatorException
    {
        if(obj == null) {
            return null;
        }
        
        Context ctx = Context.getCurrentContext();
        JSObject myObject = null;
        
        try {
            Object[] args = { obj };
            myObject = (JSObject) ctx.newObject(scope, JS_NAME, args);
            myObject.setModelObject(obj);
        }catch(Exception e)
        {
            throw new EvaluatorException("Cannot create ResourceElement object : " + e);
        }
        
        return myObject;
    }
    
    public String getClassName()
    {
        return JS_NAME;
    }
    
    private ResourceElement getResourceElement()
    {
        return (ResourceElement) m_dbObject;
    }
    
    public String jsGet_name()
    {
        return getResourceElement().getName();
    }
    
    /**
     * Each setter changes the model and then saves it with updateResourceElementOnly. If saving
     * throws, the in-memory change remains and the error carries the cause's message.
     */
    public void jsSet_name(String value)
    {
    	try
    	{
	        getResourceElement().setName(value);
	        getFactory().updateResourceElementOnly(getResourceElement());
    	}
    	catch(Exception ex)
    	{
    		throw new EvaluatorException("Unable to set name : "+ex.getMessage());	
    	}
    }
    
    public String jsGet_description()
    {
        return getResourceElement().getDescription();
    }
    
    public void jsSet_description(String value)
    {
    	try
    	{
	        getResourceElement().setDescription(value);
	        getFactory().updateResourceElementOnly(getResourceElement());
    	}
    	catch(Exception ex)
    	{
    		throw new EvaluatorException("Unable to set description : "+ex.getMessage());	
    	}
    }
    
    public String jsGet_version()
    {
        return getResourceElement().getVersion();
    }
    
    public String jsGet_mimeType()
    {
        return getResourceElement().getMimeType();
    }
    
    public void jsSet_mimeType(String value)
    {
    	try
    	{
	        getResourceElement().setMimeType(value);
	        getFactory().updateResourceElementOnly(getResourceElement());
    	}
    	catch(Exception ex)
    	{
    		throw new EvaluatorException("Unable to set mimeType : "+ex.getMessage());	
    	}
    	
    }
    
    public long jsGet_contentSize()
    {
        return getResourceElement().getContentSize();
    }        
    
    /**
     * Content is loaded before the history is read, and each item is wrapped before the array
     * itself is wrapped.
     */
    public Object jsGet_versionHistoryItems()
    {
    	getResourceElement().loadContent();
        Collection all = getResourceElement().getVersionHistory().getVersionHistoryItems();
        JSVersionHistoryItem[] result = new JSVersionHistoryItem[all.size()];
        int i = 0;
        for (Iterator iter = all.iterator(); iter.hasNext();)
        {
            VersionHistoryItem vhi = (VersionHistoryItem) iter.next();
            result[i] = (JSVersionHistoryItem) Definitions.newScriptableObject(this,vhi);
            i++;
        }
        return Definitions.newScriptableObject(this,result);
    }
        
    /**
     * A null file name does nothing. A missing parent directory is created before the write right
     * on it is checked, and then the full content bytes are written. Any exception, including the
     * permission error, is rewrapped with the file name.
     */
    public void jsFunction_writeContentToFile(String fileName)
    {
        if(fileName != null) {
        	getResourceElement().loadContent();
            try {
                String dir = FileHelper.getDirectory(fileName);
                
                if (!new File(dir).exists()) 
                {                        
                    FileHelper.createDirectoryStructure(dir);
                }
                
                if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(new File(dir),FileHandlerAccessRights.Rights.write)) {
                    throw new EvaluatorException("Permission denied on file '" + fileName + "' , write not allowed");
                }
    	        FileOutputStream output = new FileOutputStream(fileName);
    	        try {
    	        // The stream is closed in finally, so a failed write does not leave it open.
    	        output.write(getResourceElement().getResourceElementContent().getContent());
    	        output.flush();
    	        } finally {
    	        output.close();
    	        }
            }catch(Exception ex)
            {
                throw new EvaluatorException("Cannot write content to file '" + fileName + "' : " + ex);
            }
        }
    }
    
    /**
     * Builds a new attachment by copying the element's name, MIME type and content bytes.
     */
    public Object jsFunction_getContentAsMimeAttachment()
    {
    	getResourceElement().loadContent();
    	MimeAttachment mimeAttachment = new MimeAttachment();
    	mimeAttachment.setName(getResourceElement().getName());
    	mimeAttachment.setMimeType(getResourceElement().getMimeType());    	
    	mimeAttachment.setContent(getResourceElement().getResourceElementContent().getContent());
    	
        return  Definitions.newScriptableObject(this,mimeAttachment);
    }
    
	public Object jsFunction_getResourceElementCategory()
	{
		getResourceElement().loadContent();
		ResourceElementCategory cat = getResourceElement().getResourceElementCategory();
		return Definitions.newScriptableObject(this,cat);    
	}
	
	
    /**
     * An explicit mimeType replaces the type detected from the file. The content size comes from
     * the file's length. Metadata and content are then saved together by
     * updateResourceElementWithContent.
     */
    public void jsFunction_setContentFromFile(String fileName, Object mimeType)
    {
		if(fileName!=null) 
		{			
			getResourceElement().loadContent();
			try
			{
				File file = new File(fileName);
				// The read right is checked before anything is loaded, so a refusal leaves the
				// element unchanged.
				if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(file, FileHandlerAccessRights.Rights.read)) 
				{
					throw new EvaluatorException("Permission denied on file '"+fileName+"' , read not allowed");
				}															    	        
				MimeAttachment mimeAttachment = MimeAttachment.loadFromFile(file);
				if(mimeType!=null && !(mimeType instanceof Undefined))
				{
					mimeAttachment.setMimeType((String)mimeType);
				}
				getResourceElement().setMimeType(mimeAttachment.getMimeType());
				getResourceElement().getResourceElementContent().setContent(mimeAttachment.getContent());
				getResourceElement().setContentSize(file.length());
				
				getFactory().updateResourceElementWithContent(getResourceElement(), getResourceElement().getResourceElementContent());
			}
			catch(Exception ex)
			{
				throw new EvaluatorException("Cannot set content from file '"+fileName+"' : " + ex);
			}
		}
    }
    
    public void jsFunction_setContentFromMimeAttachment(Object mimeAttachment)
    {
    	// A null or undefined argument makes the call do nothing.
    	if(mimeAttachment!=null && !(mimeAttachment instanceof Undefined))
    	{
    		// cast to java
    		try
    		{    			
    			// The script wrapper is converted to its Java object before the type check.
    			Object realObj = Definitions.toJavaObject(mimeAttachment);
    			if(!(realObj instanceof MimeAttachment))
    			{
    				throw new EvaluatorException("Parameter 'mimeAttachment' is not a MimeAttachment");
    			}
    			// ok get content
    			getResourceElement().loadContent();
    			getResourceElement().setMimeType(((MimeAttachment)realObj).getMimeType());
    			byte[] content = ((MimeAttachment)realObj).getContent();
    			getResourceElement().getResourceElementContent().setContent(content);
    			// Null content is stored with a size of zero.
    			getResourceElement().setContentSize(content!=null ? content.length : 0 );
    			getFactory().updateResourceElementWithContent(getResourceElement(), getResourceElement().getResourceElementContent());
    		}
    		catch(EvaluatorException ex)
    		{
    			// An EvaluatorException is rethrown unchanged, so the "not a MimeAttachment"
    			// message is not wrapped again by the generic handler below.
    			throw ex;
    		}
    		catch(Exception ex)
    		{
    			throw new EvaluatorException("Cannot set content from mime attachment : " + ex);
    		}    		
    	}
    }
}
