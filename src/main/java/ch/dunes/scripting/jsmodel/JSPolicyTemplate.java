/*
 * Lets scripts read a policy template and create policies from it. It exposes the template's name,
 * description, version, history, category, attributes and object items by tag. The model object is
 * bound by createInstance through setModelObject, and every accessor reads it back through
 * getPolicyTemplate. apply first checks the supplied tag keys against the template. It then
 * inserts a new Policy through the template's factory, using credentials from the factory's token,
 * and copies the template's XML content into it. Next it assigns the supplied values to object and
 * schedule items, saves the content and sets the policy's last version from the template's
 * history.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.IDunesObjectFactory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSPolicyTemplate extends JSObject
{
	private static final long serialVersionUID = 1L;

	public static final String JS_NAME = "PolicyTemplate";
	
    /**
     * Returns null for a null model object. Otherwise it asks the current Rhino context to build
     * the registered "PolicyTemplate" script type with obj as the constructor argument, then binds
     * obj as the model. Any failure is rethrown as an EvaluatorException that carries the cause's
     * text, and a current Context must exist on the calling thread.
     */
    public static JSPolicyTemplate createInstance(Scriptable scope, Object obj) throws EvaluatorException
    {
        if(obj == null) {
            return null;
        }
        
        Context ctx = Context.getCurrentContext();
        JSPolicyTemplate myObject = null;
        
        try {
            Object[] args = { obj };
            myObject = (JSPolicyTemplate) ctx.newObject(scope, JS_NAME, args);
            myObject.setModelObject(obj);
        }catch(Exception e)
        {
            throw new EvaluatorException("Cannot create PolicyTemplate object : " + e);
        }
        
        return myObject;
    }
    
    /**
     * The cast assumes the bound model is a PolicyTemplate; any other type fails with
     * ClassCastException on first access.
     */
    private PolicyTemplate getPolicyTemplate()
    {
        return (PolicyTemplate) m_dbObject;
    }
    
    public String jsGet_name()
    {
        return getPolicyTemplate().getName();
    }
    
    public String jsGet_description()
    {
        return getPolicyTemplate().getDescription();
    }
    
    public String jsGet_version()
    {
        return getPolicyTemplate().getVersion();
    }
    
    /**
     * Each history item is wrapped on its own, and then the Java array is wrapped too. Scripts get
     * an array of script objects in the collection's iteration order.
     */
    public Object jsGet_versionHistoryItems()
    {
        Collection<VersionHistoryItem> all = getPolicyTemplate().getVersionHistory().getVersionHistoryItems();
        JSVersionHistoryItem[] result = new JSVersionHistoryItem[all.size()];
        int i = 0;
        Iterator<VersionHistoryItem> iter = all.iterator();
        while(iter.hasNext()) {
            VersionHistoryItem vhi = iter.next();
            result[i] =  (JSVersionHistoryItem) Definitions.newScriptableObject(this,vhi);
            i++;
        }
        return Definitions.newScriptableObject(this,result);
    }
    
    public String getClassName()
    {
        return JS_NAME;
    }
    
	@SuppressWarnings("unchecked")
	public JSPolicy jsFunction_apply(Object policyName, Object properties) throws  EvaluatorException
	{		
		// A null or undefined name falls back to "Instance of " plus the template name, so a
		// template named "Backup" yields "Instance of Backup".
		String name = (policyName==null || policyName instanceof Undefined) ? null : Context.toString(policyName);
		if(name==null) name = "Instance of "+getPolicyTemplate().getName();
		// A JSProperties supplies its non-null entries, and a Hashtable is used as is. Any other
		// value, including undefined, gives an empty table, so no tag is set.
		Hashtable table = null;
		if(properties instanceof JSProperties)
		{
			table = ((JSProperties)properties).getHashtable();
		}
		else if(properties instanceof Hashtable)
		{
			table = (Hashtable)properties;
		}
		else
		{
			table = new Hashtable();
		}
		
		// test if all tags do exist in the policy template
		for (Enumeration e = table.keys() ; e.hasMoreElements() ;)
		{
			String tag = e.nextElement().toString();			
			
			// All keys are checked before anything is inserted, so one unknown tag aborts the call
			// without creating a policy.
			PolicyItem item = getPolicyTemplate().forTag(tag);			
			if(item==null)
			{
				throw new EvaluatorException("Unable to set tag '"+tag+"' to policy, tag not exist");
			}
		}
		
		try
		{
			PolicyTemplate policyTemplateToApply = getPolicyTemplate();
			IVSOFactoryClient factory = (IVSOFactoryClient)policyTemplateToApply.getFactory();
            Policy policy = new Policy(null,null);			
			policy.setName(name);
			policy.setAllowedOperations(policyTemplateToApply.getAllowedOperations());			
			policy.setDescription(policyTemplateToApply.getDescription());
			policy.holderId = "server";

			// The object name is "pt=" plus the template name, cut two characters per pass until
			// at most 50 remain. A 50-character name gives 53 characters, cut to 51 and then to
			// 49.
			String pt = "pt="+policyTemplateToApply.getName();
			while(pt.length()>50)
			{
				pt = pt.substring(0,pt.length()-2);
			}		
			policy.setObjectName(pt);	
			IUserToken token = factory.getToken();
			char[] password = null;
			String username = null;
			// Username and password tokens supply both values directly. SAML tokens supply the
			// principal plus a password prepared from this wrapper's factory session id.
			if(token instanceof  IUsernamePasswordToken)
			{
				username = ((IUsernamePasswordToken)token).getUserName();
				password = ((IUsernamePasswordToken)token).getPassword();
			}
			else if(token instanceof ISamlToken)
			{			
				username = (String)token.getPrincipal();
				password = PasswordTokenUtils.prepare(getFactory().getSessionID()).toCharArray();				
			}
			
			policy.setRunningUserName(username);
			policy.setRunningPassword(String.valueOf(password));

			// The factory returns the inserted policy, and that instance replaces the local one,
			// so the later content and tag calls act on it.
			policy = factory.insertPolicy(policy);
			XmlPolicyContentWriter writer = new XmlPolicyContentWriter();
			// The template is serialized to XML and loaded into the new policy, so its items exist
			// when the loop below looks tags up with forTag.
			String xml = writer.getXmlContentFromPolicyGeneric(policyTemplateToApply,true);
			policy.setXmlContent(xml);
			policy.getPolicyContent().setObfuscationOwner(policyTemplateToApply.getPolicyContent().getObfuscationOwner());
			policy.loadContent();

			for (Enumeration e = table.keys() ; e.hasMoreElements() ;)
			{
				String k = e.nextElement().toString();
				Object val = table.get(k);

				PolicyItem item = policy.forTag(k);
				// Only object and schedule items take values; other item types are skipped. A
				// conversion error is ignored, and the item keeps the value copied from the
				// template.
				if(item instanceof PolicyItemObject)
				{
					try {
						val = Definitions.toJavaObject(val);
						((PolicyItemObject)item).setObject(val);
					} catch (UnsupportedEncodingException e1) {
						IgnoredException.ignore(e1);
					}					
				}
				else if(item instanceof PolicyItemSchedule)
				{
					try {
						val = Definitions.toJavaObject(val);
						// A schedule value that is not a RecurrencePattern after conversion is
						// skipped without error.
						if(val instanceof RecurrencePattern)
						{
							RecurrencePattern pattern = (RecurrencePattern)val;
							((PolicyItemSchedule)item).setRecurrentPattern(pattern);
						}
					} catch (ParseException e1) {
						IgnoredException.ignore(e1);
					}	
				}
			}		
			// Saving once, after every tag value is assigned, persists them together.
			policy.savePolicyContent();
			
			// Get the last version from policy template...
			VersionHistoryItem ptvh = VersionHistoryHelper.getLastVersion((IDunesObjectFactory) policy.getFactory(), policyTemplateToApply);
			// The policy's version starts at the template's last version, or "0.0.0" if the
			// template has none. The token's principal is recorded as the user who made the
			// change.
			if(ptvh != null)
			{
				VersionHistoryHelper.setLastVersion((IDunesObjectFactory) policy.getFactory(), policy,ptvh.getVersion(),"Policy applied in script",(String)token.getPrincipal());
			}
			else
			{
				VersionHistoryHelper.setLastVersion((IDunesObjectFactory) policy.getFactory(), policy,"0.0.0","Policy applied in script",(String)token.getPrincipal());
			}
			JSPolicy jsPolicy = (JSPolicy) Definitions.newScriptableObject(this,policy);		
						
			return jsPolicy;
		}
		catch(Exception ex)
		{
			// Any failure after the tag check is logged at debug level and rethrown with the
			// cause's message. The catch block does not remove a policy that was already inserted.
			log.debug("Error while applying policy template",ex);
			throw new EvaluatorException("Unable to apply policy teamplate, reason :"+ex.getMessage());
		}
	}
    
    /**
     * Returns the policy item of type object identified by the tag
     * @return the scriptable object held by the policy item
     */
    public Object jsFunction_getObjectByTag(String value) throws EvaluatorException
    {
    	log.debug("++jsFunction_getObjectByTag("+value+")");
    	
        // Scans the template's items linearly, and the first exact tag match wins. A matching item
        // that is not an object item throws "Cannot manage schedule items", and no match at all
        // throws "No such tag".
        Collection<PolicyItem> items = getPolicyTemplate().getPolicyItems();
        Iterator<PolicyItem> iter = items.iterator();
        while(iter.hasNext()) {
        	
        	PolicyItem item = iter.next();
        	if(item.getTag().equals(value)) {
        		
        		if(item instanceof PolicyItemObject) {        			        			
        			
        			Object real = ((PolicyItemObject)item).getObject();
        			log.debug("++Policy item : "+real);        			
        			return Definitions.newScriptableObject(this,real);
        		}
        		else {
        			throw new EvaluatorException("Cannot manage schedule items");
        		}
        		
        	}
        }
        throw new EvaluatorException("No such tag");
    }
    
    /**
     * Alias of getObjectByTag, with the same lookup rules and errors.
     */
    public Object jsFunction_forTag(String value) throws EvaluatorException
    {
        return jsFunction_getObjectByTag(value);
    }
    
    /**
     * If reading the name throws, the result is just "PolicyTemplate".
     */
    public String jsGet_valueOf()
    {
        String ret = JS_NAME;
        try {
            ret += " : " +getPolicyTemplate().getName();
        }catch(Throwable e){
            IgnoredException.ignore(e);
        }
        return ret;
    }
    
    public String jsGet_id()
    {
        return getID();
    }
    
    /**
     * Returns the scriptable value of the first attribute whose name equals key. It returns null
     * when there is no such attribute or when any error occurs, and errors are swallowed.
     */
    public Object jsFunction_getAttribute(String key) throws EvaluatorException
    {
        try {
            Collection<Attribute> attributes = getPolicyTemplate().getAttributes();
            for (Iterator<Attribute> attrIter = attributes.iterator(); attrIter.hasNext();) {
                Attribute attribute = attrIter.next();
                if(attribute.getName().equals(key)) {
                    Object val = attribute.getValue(getPolicyTemplate().getFactory());                   
                    return Definitions.newScriptableObject(this, val);
                }
            }
            
        }catch(Exception ex)
        {
            IgnoredException.ignore(ex);
        }
        return null;
    }
    
	/**
	 * Yields "0" when the template has no version history, whereas apply uses "0.0.0" in that
	 * case.
	 */
	public String jsGet_currentVersion()
	{
        VersionHistoryItem ptvh = VersionHistoryHelper.getLastVersion((IDunesObjectFactory) getPolicyTemplate().getFactory(), getPolicyTemplate());
		if(ptvh != null)
		{
			return ptvh.getVersion();
		}
		
		return "0";
	} 
    
	public Object jsGet_policyTemplateCategory()
	{
		// Content is loaded first so that the category is populated before it is read.
		getPolicyTemplate().loadContent();
		PolicyTemplateCategory c = getPolicyTemplate().getPolicyTemplateCategory();
		return Definitions.newScriptableObject(this,c);
	}
}
