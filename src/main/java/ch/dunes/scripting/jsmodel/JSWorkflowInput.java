/*
 * Exposes a workflow input, addressed by its id, to scripts as the "WorkflowInput" type. Its main
 * job is building URLs that point users at the form for answering or interacting with the input,
 * as JSUrl objects that carry the id as workflowTokenId. Optional script arguments that are null
 * or undefined fall back to the server bind address, the configured HTTP or HTTPS port, or
 * localhost:8080. State and validity checks reload the model object from its factory first, which
 * replaces m_dbObject.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.util.network.IPHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSWorkflowInput extends JSObject 
{
	public static final String JS_NAME = "WorkflowInput";
	
	private static final long serialVersionUID = 1L;

        /**
         * A null object yields null; otherwise the object is passed to the constructor and bound
         * as the model.
         */
        public static JSObject createInstance(Scriptable scope, Object obj)
            throws JavaScriptException
        {
                if(obj == null)
                        return null;

                Context ctx = Context.getCurrentContext();

                JSObject myObject = null;

                try 
                {
                        Object[] args = { obj };

                        myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);

                        myObject.setModelObject(obj);
                }
                catch(Exception e)
                {
                        throw new EvaluatorException("Cannot create " + JS_NAME +
                                " object : " + e);
                }

                return myObject;
        }

	public String jsGet_name()
	{
		return getWorkflowInput().getName();
	}

        @Override
        public String jsGet_id()
        {
                return this.getID();
        }
	
	/**
	 * Reloads first so that the state reflects storage instead of the value cached when the
	 * wrapper was made; a failed reload raises "WorkflowToken has been deleted".
	 */
	public String jsGet_state()
	{
		this.reloadWorkflowInput();
		return getWorkflowInput().getStateAsString();
	}
	
	@Override
	public String getClassName()
	{
		return JS_NAME;
	}

        
        /**
         * Every argument is optional; null or undefined gets its default. Booleans come from the
         * string form, which is true only for "true" in any letter case, so "yes" or 1 gives
         * false.
         */
        public JSUrl jsFunction_getAnswerUrl(Object secure, Object inAutologon,
                Object inHost, Object inPort, Object inUrl)
        {
            boolean autologon = false;
            boolean useHTTPS = false;
            
            if(secure == null || secure instanceof Undefined)
                useHTTPS = false;
            else 
                useHTTPS = new Boolean(secure.toString());
            
            String host;
            if(inHost == null || inHost instanceof Undefined)
                host = null;
            else 
                host = inHost.toString();
            
            String port;
            if(inPort == null || inPort instanceof Undefined)
                port = null;
            else 
                port = inPort.toString();
            
            String url;
            if(inUrl == null || inUrl instanceof Undefined)
                url = null;
            else 
                url = inUrl.toString();
            if(inAutologon == null || inAutologon instanceof Undefined)
                autologon = false;
            else 
                autologon = new Boolean(inAutologon.toString());

            // The first argument selects the answer command suffix rather than the execution one.
            return this.getWorkflowInputUrl(true, autologon, host, port, url, useHTTPS);
        }
        
        /**
         * Builds an execution-command URL with no autologon and no returnUrl parameter.
         */
        public JSUrl jsFunction_getInteractionUrl(Object secure, Object inHost, Object inPort)
        {
            boolean useHTTPS = false;
            
            if(secure == null || secure instanceof Undefined)
                useHTTPS = false;
            else 
                useHTTPS = new Boolean(secure.toString());
            
            String host;
            if(inHost == null || inHost instanceof Undefined)
                host = null;
            else 
                host = inHost.toString();
            
            String port;
            if(inPort == null || inPort instanceof Undefined)
                port = null;
            else 
                port = inPort.toString();
            
            return this.getWorkflowInputUrl(false, false, host, port, useHTTPS);
        }

        /**
         * Same argument rules as getAnswerUrl, plus an optional web view folder and page that
         * default inside getWebviewWorkflowInputUrl.
         */
        public JSUrl jsFunction_getWebviewAnswerUrl(Object inWebviewUrlFolder,
                Object inPage, Object secure, Object inAutologon, Object inHost,
                Object inPort, Object inUrl)
        {
            boolean autologon = false;
            boolean useHTTPS = false;
            
            if(secure == null || secure instanceof Undefined)
                useHTTPS = false;
            else 
                useHTTPS = new Boolean(secure.toString());
            
            String host;
            if(inHost == null || inHost instanceof Undefined)
                host = null;
            else 
                host = inHost.toString();
            
            String port;
            if(inPort == null || inPort instanceof Undefined)
                port = null;
            else 
                port = inPort.toString();
            
            String url;
            if(inUrl == null || inUrl instanceof Undefined)
                url = null;
            else 
                url = inUrl.toString();
            if(inAutologon == null || inAutologon instanceof Undefined)
                autologon = false;
            else 
                autologon = new Boolean(inAutologon.toString());
            
            
            String webviewUrlFolder;
            if(inWebviewUrlFolder == null || inWebviewUrlFolder instanceof Undefined)
                webviewUrlFolder = null;
            else 
                webviewUrlFolder = inWebviewUrlFolder.toString();
            String page;
            if(inPage == null || inPage instanceof Undefined)
                page = null;
            else 
                page = inPage.toString();

            return this.getWebviewWorkflowInputUrl(autologon, host, port, url, useHTTPS,
                webviewUrlFolder, page);
        }

	/**
	 * Formats the creation date as year-month-day and 24-hour time, or returns "" when the date is
	 * null; a new formatter is made on each call, so no formatter state is shared.
	 */
	public String jsGet_startDateAsString()
	{
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		
		Date date = getWorkflowInput().getCreationDate();
		
		if(date != null)
			return dateFormatter.format(date);
		
		return "";
	}

	public Object jsGet_startDate()
	{
		return Definitions.newScriptableObject(this, getWorkflowInput().getCreationDate());
	}
	
	
	/**
	 * Treats a reload that throws as "no longer valid"; a successful reload also refreshes the
	 * bound model object.
	 */
	public boolean jsGet_isStillValid()
	{
		try {
			reloadWorkflowInput();
			return true;
		} catch (EvaluatorException ex) {
			return false;
		} 
	}

        /**
         * Adds returnUrl on top of the base URL: with autologon, a non-empty url is used as given;
         * otherwise it is built from host and port.
         */
        private JSUrl getWorkflowInputUrl(boolean answer, boolean autologon, String host, String port,
                String url, boolean secure)
        {
            JSUrl jsUrl = this.getWorkflowInputUrl(answer, autologon, host, port, secure);
            if(autologon && url != null && !url.equals(""))
                jsUrl.jsFunction_addParameter("returnUrl", url);
            else
            {
                // The defaults are worked out again here because the overload below only changed
                // its own copies of host and port.
                if(host == null)
                {
                    host = System.getProperty("server.bind.address");
                    if(host == null)
                        host = "localhost";
                }
                if(port == null)
                {
                    if(secure)
                        port = System.getProperty("ch.dunes.https-server.port");
                    else
                        port = System.getProperty("ch.dunes.http-server.port");

                    if(port == null)
                        port = "8080";
                }
                String protocol = "http";
                if(secure)
                    protocol = "https";

                String returnUrl = protocol + "://" + host + ":" + port +
                        "/" +
                        JSWorkflow.WEBAPPNAME_3_2 +
                        "/" +
                        JSWorkflow.WEBVIEWNAME_3_2 +
                        "/default.html";
                jsUrl.jsFunction_addParameter("returnUrl", returnUrl);
            }
            return jsUrl;
        }
        
	/**
	 * Builds the base address with escaping from IPHelper, then adds workflowTokenId and, with
	 * autologon, mode=autologin.
	 */
	private JSUrl getWorkflowInputUrl(boolean answer, boolean autologon, String host,
                String port, boolean secure)
	{

            if(host == null)
            {
                // Host order: the argument, then the server.bind.address system property, then
                // localhost.
                host = System.getProperty("server.bind.address");
                if(host == null)
                    host = "localhost";
            }
            if(port == null)
            {
                // The port property read depends on the scheme, and 8080 is used when it is unset
                // even for HTTPS.
                if(secure)
                    port = System.getProperty("ch.dunes.https-server.port");
                else
                    port = System.getProperty("ch.dunes.http-server.port");

                if(port == null)
                    port = "8080";
            }
            String protocol = "http";
            if(secure)
                protocol = "https";

            String suffix;
            if(answer)
                suffix = JSWorkflowToken.WORKFLOW_TOKEN_ANSWER_3_2;
            else
                suffix = JSWorkflowToken.WORKFLOW_TOKEN_EXECUTION_3_2;

            // The base already ends in "webform.html?cmd=" plus the suffix, so the later
            // parameters are joined with "&".
            String baseUrl = IPHelper.buildEscapedUrl(protocol, host, port, 
                new String[] {
                    "/",
                    JSWorkflow.WEBAPPNAME_3_2,
                    "/",
                    JSWorkflow.WEBVIEWNAME_3_2,
                    "/webform.html?cmd=",
                    suffix });

            try
            {
                URL url = new URL(baseUrl);

                JSUrl jsUrl = (JSUrl) Definitions.newScriptableObject(this, url);
                jsUrl.jsFunction_addParameter("workflowTokenId", this.jsGet_id());

                if(autologon)
                    jsUrl.jsFunction_addParameter("mode", "autologin");
                
                return jsUrl;
            }
            catch(MalformedURLException e)
            {
                throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
            }
	}
	
	/**
	 * Unlike the non-web-view path, a non-empty url is added as returnUrl whether or not autologon
	 * is set.
	 */
	private JSUrl getWebviewWorkflowInputUrl(boolean autologon, String host, String port,
                String url, boolean secure, String webviewUrlFolder, String page)
	{
            JSUrl jsUrl = this.getWebviewWorkflowInputUrl(autologon, host, port, secure,
                webviewUrlFolder, page);
            if(url != null && !url.equals(""))
                jsUrl.jsFunction_addParameter("returnUrl", url);
            
            return jsUrl;
        }
        
	/**
	 * Same host, port and scheme defaults as getWorkflowInputUrl, but the path is the web view
	 * app, the folder and a page, and autologon adds autologin=true.
	 */
	private JSUrl getWebviewWorkflowInputUrl(boolean autologon, String host, String port,
                boolean secure,
           String webviewUrlFolder, String page)
	{
            if(host == null)
            {
                host = System.getProperty("server.bind.address");
                if(host == null)
                    host = "localhost";
            }
            if(port == null)
            {
                if(secure)
                    port = System.getProperty("ch.dunes.https-server.port");
                else
                    port = System.getProperty("ch.dunes.http-server.port");

                if(port == null)
                    port = "8080";
            }
            String protocol = "http";
            if(secure)
                protocol = "https";

            if(webviewUrlFolder == null)
                webviewUrlFolder = JSWorkflow.DEFAULT_WEBVIEW_URL_FOLDER;

            String suffix;
            // An empty page counts as missing and falls back to the web form page.
            if(page == null || page.length() == 0)
                suffix = JSWorkflow.WEBFORM_PAGE_URL;
            else
                suffix = page;
            
            String baseUrl = IPHelper.buildEscapedUrl(protocol, host, port, new String[] {
                                "/",
                                JSWorkflow.WEBVIEW_APP_NAME,
                                "/",
                                webviewUrlFolder,
                                "/",
                                suffix});
            
            // A null result from buildEscapedUrl is reported as "Service not available".
            if(baseUrl != null)
            {
                try
                {
                    URL url = new URL(baseUrl);

                    JSUrl jsUrl = (JSUrl) Definitions.newScriptableObject(this, url);
                    jsUrl.jsFunction_addParameter("workflowTokenId", this.jsGet_id());

                    if(autologon)
                        jsUrl.jsFunction_addParameter("autologin", "true");
                    
                    return jsUrl;
                }
                catch(MalformedURLException e)
                {
                    throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
                }
            }
            else
                throw new EvaluatorException("Service not available");
            
	}

	private WorkflowInput getWorkflowInput()
	{
		return (WorkflowInput)m_dbObject;
	}
	
	/**
	 * Fetches the input again by its current id and rebinds m_dbObject; any factory failure
	 * becomes "WorkflowToken has been deleted".
	 */
	private void reloadWorkflowInput()
	{
		WorkflowInput reloadedWorkflowInput = null;
		try 
		{
			reloadedWorkflowInput = ((IWorkflowFactory)this.getWorkflowInput()
                            .getFactory())
				.getWorkflowInputForId(this.getWorkflowInput().getId());
			
			m_dbObject = reloadedWorkflowInput;
		} 
		catch (Exception ex) 
		{
			throw new EvaluatorException("WorkflowToken has been deleted");
		} 
	}
}
