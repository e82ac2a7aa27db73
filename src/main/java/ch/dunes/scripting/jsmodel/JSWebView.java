/*
 * Exposes a web view model object to scripts as the "WebView" type. Getters read the bound
 * WebView, and the enable, disable and remove functions change it and persist through its
 * IVSOFactory. The locked flag connects these: enable sets it and saves, disable clears it and
 * saves, activated reports it, and remove refuses while it is set. Version history items are
 * wrapped one by one into scripting objects.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.webview.WebView;

import java.util.Collection;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSWebView extends JSObject
{
	private static final long serialVersionUID = 1L;

        public static final String JS_NAME = "WebView";

        /**
         * A null object yields null; any failure while building the wrapper is reported as an
         * EvaluatorException.
         */
        public static JSWebView createInstance(Scriptable scope, Object obj) throws EvaluatorException
        {
                if(obj == null)
                        return null;

                Context ctx = Context.getCurrentContext();

                JSWebView myObject = null;

                try
                {
                        Object[] args = { obj };

                        myObject = (JSWebView)ctx.newObject(scope, JS_NAME, args);

                        myObject.setModelObject(obj);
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
	
	private WebView getWebView()
	{
		return (WebView)m_dbObject;
	}

	public String jsGet_name()
	{
		return getWebView().getName();
	}

	public String jsGet_description()
	{
		return getWebView().getDescription();
	}

	public String jsGet_urlFolder()
	{
		return getWebView().getUrlFolder();
	}

	/**
	 * Reports the locked flag, which enable sets to true and disable sets to false.
	 */
	public boolean jsGet_activated()
	{
		return getWebView().isLocked();
	}
        
        public void jsFunction_enable()throws EvaluatorException
	{
            try
            {
                // The flag is set in memory first and then saved with updateWebViewOnly; if the
                // save fails the in-memory flag stays changed and an EvaluatorException is raised.
                getWebView().setLocked(true);
                ((IVSOFactory)getWebView().getFactory()).updateWebViewOnly(
                                getWebView());
            }
            catch(Exception e)
            {
                log.debug("Unable to activate the WebView", e);
                throw new EvaluatorException("Unable to activate the WebView, reason : " + e.getMessage());
            }
        }
            
        public void jsFunction_disable()throws EvaluatorException
	{
            try
            {
                getWebView().setLocked(false);
                ((IVSOFactory)getWebView().getFactory()).updateWebViewOnly(
                                getWebView());
            }
            catch(Exception e)
            {
                log.debug("Unable to disable the WebView", e);
                throw new EvaluatorException("Unable to disable the WebView, reason : " + e.getMessage());
            }
        }

        /**
         * Falls back to just "WebView" when the name cannot be read, for example when no model
         * object is bound.
         */
        public String jsGet_valueOf()
        {
                String ret = JS_NAME;
                try
                {
                        ret += " : " + getWebView().getName();
                }
                catch(Throwable e)
                {
                        IgnoredException.ignore(e);
                }

                return ret;
        }

        @Override
        public String jsGet_id()
        {
                return this.getID();
        }
	
        /**
         * A locked view must be disabled before it can be deleted; factory errors are logged at
         * debug level and raised again as EvaluatorException.
         */
        public void jsFunction_remove()
        {
		if(getWebView().isLocked())
		{
                    throw new EvaluatorException(
                                "Unable to remove webView, disable it first");
		}

                try
                {
                        ((IVSOFactory)getWebView().getFactory()).deleteWebView(
                                getWebView());
                }
                catch(Exception ex)
                {
                        log.debug("Unable to remove webView", ex);
                        throw new EvaluatorException(
                                "Unable to remove webView, reason : " +
					ex.getMessage());
                }
        }

	/**
	 * Copies the history into a Java array of the same size, wrapping each item, then wraps the
	 * array itself; an empty history gives an empty array.
	 */
	public Object jsGet_versionHistoryItems()
	{
		Collection<VersionHistoryItem> all = 
			getWebView().getVersionHistory().getVersionHistoryItems();

		JSVersionHistoryItem[] result = new JSVersionHistoryItem[all.size()];

		int i = 0;
                Iterator<VersionHistoryItem> iter = all.iterator();
		while(iter.hasNext())
                {
			VersionHistoryItem vhi = iter.next();
                        result[i] = (JSVersionHistoryItem) Definitions.newScriptableObject(this,
                                vhi);
			i++;
		}

                return Definitions.newScriptableObject(this, result);
	}

	public String jsGet_version()
	{
		return getWebView().getVersion();
	}
}
