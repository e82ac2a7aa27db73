package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.ILogFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowImageGenerator;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
  *
  * The JavaScript WorkflowToken object give access to a running instance of a workflow.
  * It can be used:
  * <ul>
  *     <li>To build a link to the webform page for the interaction (with a specific URL fo each state)
  *     <li>To check the input or output parameters
  *  </li>
  *
  */
public class JSWorkflowToken extends JSObject
{
	public final static String JS_NAME = "WorkflowToken";

	public static String WORKFLOW_TOKEN_ANSWER_3_0 = "answer.cmd";
	public static String WORKFLOW_TOKEN_EXECUTION_3_0 = "display.cmd";

	public static String WORKFLOW_TOKEN_ANSWER_3_2 = "answer";
	public static String WORKFLOW_TOKEN_EXECUTION_3_2 = "display";

	/**
	 * Upper bound on reloads while waiting for a credential change, one second apart.
	 */
	private final static int MAX_REFRESH_RETRIES = 100;

	/**
	 * Factory method.
	 */
	public static JSObject createInstance(Scriptable scope,
		Object workflowToken)
		throws JavaScriptException
	{
		// A null token gives a null script value rather than an error.
		if (workflowToken == null)
		{
			return null;
		}

		Context ctx = Context.getCurrentContext();

		JSObject myObject = null;
		try
		{
			Object[] args =
			{ workflowToken };
			myObject =
				(JSObject) ctx.newObject(scope, JS_NAME, args);
			// The model object is set after construction; any failure becomes an
			// EvaluatorException.
			myObject.setModelObject(workflowToken);
		} catch (Exception e)
		{
			throw new EvaluatorException("Cannot create WorkflowToken object : " +  e);
		}

		return myObject;
	}

	private WorkflowToken getWorkflowToken()
	{
		return (WorkflowToken)m_dbObject;
	}


	/**
	 * The name of the WorkflowToken
	 */
	public String jsGet_name()
	{
		return getWorkflowToken().getTitle();
	}

	/**
	 * The id of the WorkflowToken
	 */
	public String jsGet_id()
	{
		return getID();
	}

	/**
	 * The name of the user running the WorkflowToken
	 */
	public String jsGet_runningUserName()
	{
		return getWorkflowToken().getRunningUserName();
	}

	/**
	 * The root workflow of the WorkflowToken
	 */
	public Object jsGet_rootWorkflow()
	{
		Workflow wf = null;
		try
		{
			wf = getWorkflowToken().getRootWorkflow();
			// Content is loaded before wrapping; any failure is reported as an EvaluatorException.
			wf.loadContent();
		}
		catch(Exception e)
		{
			throw new EvaluatorException("Cannot get root workflow : "+ e.getMessage());
		}
		if (wf != null)
		{
			return Definitions.newScriptableObject(this, wf);
		}
		else
		{
			return null;
		}
	}

	/**
	 * The current running workflow of the WorkflowToken
	 */
	public Object jsGet_currentWorkflow()
	{
		Workflow wf = null;
		try
		{
			wf = getWorkflowToken().getCurrentWorkflow();
			wf.loadContent();
		}
		catch(Exception e)
		{
			throw new EvaluatorException("Cannot get current workflow : "+ e.getMessage());
		}
		if (wf != null)
		{
			return Definitions.newScriptableObject(this, wf);
		}
		else
		{
			return null;
		}
	}

	/**
	 * The state of the WorkflowToken
	 */
	public String jsGet_state()
	{
		// Reloads first so the state is current; throws if the token no longer exists.
		reloadWorkflowToken();
        return getWorkflowToken().getGlobalState();
	}

	/**
	 * An exception if it has occurred
	 */
	public String jsGet_exception()
	{
		return getWorkflowToken().getException();
	}

	/**
	 * The JS type name
	 */
	public String getClassName()
	{
		return JS_NAME;
	}

	/**
	 * To create an image of the schema of the WorkflowToken, in a file.
	 */
	public void jsFunction_saveSchemaImageToFile(String file)
	{
		FileOutputStream out = null;

		try
		{
			out = new FileOutputStream(file);
			// Errors are ignored, so a failed generation may leave an empty or partial file. The
			// stream is still closed in finally.
			WorkflowImageGenerator.generateImage(getWorkflowToken(), out);
		}
		catch (FileNotFoundException e)
		{
			IgnoredException.ignore(e);
		}
		catch (Exception e)
		{
			IgnoredException.ignore(e);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					IgnoredException.ignore(e);
				}
			}
		}
	}

	/**
	 * To cancel the WorkflowToken.
	 */
	public void jsFunction_cancel()
		throws JavaScriptException
	{
		try
		{
			IVSOFactory factory = getFactory();
			IUserToken userToken = new InternalUserToken();
			// An internal user token is used unless the factory is a client, which supplies its
			// own token.
			if (factory instanceof IVSOFactoryClient)
            {
                userToken = ((IVSOFactoryClient)factory).getToken();
			}
			factory.cancelWorkflow(getWorkflowToken(), userToken);
		}
		catch(Exception e)
		{
            // The cause is not included in the message.
            throw new EvaluatorException("Cannot cancel workflow");
		}
	}

	/**
	 * Get the URL to go to the answer page of the corresponding workflow on
	 * the local instance of Dunes server
	 *
	 * @param secure
	 *               Use HTTPS protocol or not (default : false).
	 * @param autoLogon
	 *               Skip the login screen in the WebForm.
	 * @param host
	 *            The IP Address or the FQDN used to generate the URL. Optional,
	 *            the workflow will be configured to get it from the system
	 *            properties of the server (value server.bind.address).
         * @param port
	 *            The port of the server. Optional, the system properties
	 *            will be used.
         * @param returnUrl
	 *            The return url. Optional.
	 */
	public JSUrl jsFunction_getAnswerUrl(Object secure, Object autoLogon, Object host, Object port, Object returnUrl)
	{
		boolean useHTTPS = false;
		// Both Java null and JavaScript undefined mean the argument was omitted.
		if (secure != null && !(secure instanceof Undefined))
		{
			// The Boolean string constructor is only true for "true", ignoring case. "1" or "yes"
			// give false.
			useHTTPS = (new Boolean(secure.toString())).booleanValue();
		}
		else
		{
			useHTTPS = false;
		}

		String hostString;
		if (host != null && !(host instanceof Undefined))
		{
			hostString = host.toString();
		}
		else
		{
			hostString = null;
		}

		String portString;
		if (port != null && !(port instanceof Undefined))
		{
			portString = port.toString();
		}
		else
		{
			portString = null;
		}

		String url;
		if (returnUrl != null && !(returnUrl instanceof Undefined))
		{
			url = returnUrl.toString();
		}
		else
		{
			url = null;
		}

		boolean autoLogonBoolean;
		if (autoLogon != null && !(autoLogon instanceof Undefined))
		{
			autoLogonBoolean = (new Boolean(autoLogon.toString())).booleanValue();
		}
		else
		{
			autoLogonBoolean = false;
		}
		// answer=true selects the answer command of the webform.
		return getWorkflowTokenUrl(true, autoLogonBoolean, hostString, portString, url, useHTTPS);
	}

	/**
	 * Get the URL to go to the interaction page of the corresponding workflow on
	 * the local instance of Dunes server
         *
         * @param secure
	 *               Use HTTPS protocol or not (default : false).
         * @param host
	 *            The IP Address or the FQDN used to generate the URL. Optional,
	 *            the workflow will be configured to get it from the system
	 *            properties of the server (value server.bind.address).
         * @param port
	 *            The port of the server. Optional, the system properties
	 *            will be used.
         */
	public JSUrl jsFunction_getInteractionUrl(Object secure, Object host, Object port)
	{
		boolean useHTTPS = false;
		if (secure != null && !(secure instanceof Undefined))
		{
			useHTTPS = (new Boolean(secure.toString())).booleanValue();
		}
		else
		{
			useHTTPS = false;
		}

		String hostString;
		if (host != null && !(host instanceof Undefined))
		{
			hostString = host.toString();
		}
		else
		{
			hostString = null;
		}

		String portString;
		if (port != null && !(port instanceof Undefined))
		{
			portString = port.toString();
		}
		else
		{
			portString = null;
		}

		// Interaction URLs never use auto logon or a return URL.
		return getWorkflowTokenUrl(false, false, hostString, portString, useHTTPS);
	}

	/**
	 * Get the URL to go to the answer page of the corresponding workflow on
	 * the local instance of Dunes server with webui variables
	 *
	 * @param webview_url_folder
	 *               The url of the webview to use (if null use default webview url)
	 * @param page
	 *               The page of the webview to go to (if null use the default webform page)
	 * @param secure
	 *               Use HTTPS protocol or not (default : false).
	 * @param autoLogon
	 *               Skip the login screen in the WebForm.
	 * @param host
	 *            The IP Address or the FQDN used to generate the URL. Optional,
	 *            the workflow will be configured to get it from the system
	 *            properties of the server (value server.bind.address).
         * @param port
	 *            The port of the server. Optional, the system properties
	 *            will be used.
         * @param returnUrl
	 *            The return url. Optional.
	 */
	public JSUrl jsFunction_getWebviewAnswerUrl(Object webview_url_folder, Object page, Object secure, Object autoLogon, Object host, Object port, Object returnUrl)
	{
		boolean useHTTPS = false;
		if (secure != null && !(secure instanceof Undefined))
		{
			useHTTPS = (new Boolean(secure.toString())).booleanValue();
		}
		else
		{
			useHTTPS = false;
		}

		String hostString;
		if (host != null && !(host instanceof Undefined))
		{
			hostString = host.toString();
		}
		else
		{
			hostString = null;
		}

		String portString;
		if (port != null && !(port instanceof Undefined))
		{
			portString = port.toString();
		}
		else
		{
			portString = null;
		}

		String url;
		if (returnUrl != null && !(returnUrl instanceof Undefined))
		{
			url = returnUrl.toString();
		}
		else
		{
			url = null;
		}

		boolean autoLogonBoolean;
		if (autoLogon != null && !(autoLogon instanceof Undefined))
		{
			autoLogonBoolean = (new Boolean(autoLogon.toString())).booleanValue();
		}
		else
		{
			autoLogonBoolean = false;
		}

		String webviewUrlFolder;
		if (webview_url_folder != null && !(webview_url_folder instanceof Undefined))
		{
			webviewUrlFolder = webview_url_folder.toString();
		}
		else
		{
			webviewUrlFolder = null;
		}

		String webformPage;
		if (page != null && !(page instanceof Undefined))
		{
			webformPage = page.toString();
		}
		else
		{
			webformPage = null;
		}

		return getWebviewWorkflowTokenUrl(autoLogonBoolean, hostString, portString, url, useHTTPS, webviewUrlFolder, webformPage);
	}


	/**
     * Returns the input parameters.
     */
    public JSProperties jsFunction_getInputParameters()
	{
		Hashtable props =
			extractParameters(getWorkflowToken(), true, false);

		if (props != null)
		{
			return JSProperties.createInstance(this, props);
		}

		return null;
	}


	/**
     * Returns the output parameters.
     */
    public JSProperties jsFunction_getOutputParameters()
	{
		// Output parameters are only returned for a completed or failed token; any other state
		// gives null. The state read also reloads the token that is extracted next.
		String currState = jsGet_state();
		if(!(currState.equals("completed") || currState.equals("failed")))
		{
			return null;
		}

		Hashtable props =
			extractParameters(getWorkflowToken(), false, false);

		if (props != null)
		{
			return JSProperties.createInstance(this, props);
		}

		return null;
	}

	/**
     * Returns the attributes.
     */
    public JSProperties jsFunction_getAttributes()
	{
		// Make sure get state is called, so the token is reloaded
		jsGet_state();

		Hashtable props =
			extractParameters(getWorkflowToken(), false, true);

		if (props != null)
		{
			return JSProperties.createInstance(this, props);
		}
		return null;
	}

    /**
     * Extracts the input parameters, output parameters or attributes from the WorkflowToken.
     *
     * @param token
     *            the workflow token to read
     * @param input
     *            true when input parameters
     * @param attribute
     *            when not input: true for attributes, false for output parameters
     * @return the values by name, or null on error
     */
    protected Hashtable<String,Object> extractParameters(
        WorkflowToken token,
        boolean input, boolean attribute)
    {
        Hashtable<String,Object> result = new Hashtable<String,Object>();
		try
		{
			// A null attribute stack gives an empty table. Any failure, including a conversion
			// error, gives null after a warning is logged.
			Collection<WorkflowTokenAttribute> atts = token.getCurrentAttributeStack();

			if (atts != null)
			{
				Workflow currentWorkflow = token.getCurrentWorkflow();
				currentWorkflow.loadContent();
					
				Vector<String> workflowParameterNames = new Vector<String>();
				Collection<? extends IParameter> neededParameters = null;

				if(input)
				{
						neededParameters = currentWorkflow.getParameters();
				}
				else
				{
						// attribute is only read when input is false.
						neededParameters = !attribute?currentWorkflow.getOutParameters():currentWorkflow.getAttributes();
				}
				
				// Only token attributes whose names are declared on the current workflow are
				// returned. The same stack serves inputs, outputs and attributes, filtered by the
				// names chosen above.
				for (IParameter parameter : neededParameters)
				{
					workflowParameterNames.add(parameter.getName());
				}

				for (WorkflowTokenAttribute att : atts)
				{			
					try
					{
						if (workflowParameterNames.contains(att.getName()))
						{
							Object obj = TypeConverter.getSharedConverter().toObject(att.getType(), att.getValue(), getWorkflowToken().getFactory());

							// Null conversions are skipped, since a Hashtable rejects null values.
							if(obj != null)
							{
								result.put(att.getName(), obj);
							}
						}

					}
					catch (UnsupportedTypeException ex)
					{
						// Conversion errors rethrown here are caught by the outer handler, so
						// callers get null instead of an exception.
						throw new EvaluatorException("Unsupported type : '" + att.getType() + "' (" + ex.getMessage() + ")");
					}
					catch (ConvertorException ex)
					{
						throw new EvaluatorException("Conversion error (" + ex.getMessage() + ")");
					}
				}
			}
		}
		catch(Exception ex)
		{
			log.warn("extractParameters() --> " + ex.getMessage(), ex);
			return null;
		}

		return result;
	}

	/**
	 * Change the credential of the WorkflowToken that a user is allowed to change
	 * to continue the execution of an interaction step.
	 *
	 * @param credential the credential
	 */
	public void jsFunction_changeCredential(Object credential)
	{
		UserToken userToken = null;
		if(credential instanceof JSCredential)
		{
			userToken = ((JSCredential)credential).getUserToken();

			// The admin check runs before the factory is asked to change anything, so a refused
			// call leaves the token untouched.
			if(!AccessRightsHelper.canAdmin(getWorkflowToken()))
			{
				throw new EvaluatorException("Only an administrator can change a credential.");
			}

			String previousUserName = getWorkflowToken().getRunningUserName();

			// When the new credential has the same user name as the current one, the running user
			// cannot be seen to change, so polling is skipped.
			boolean expectChange = true;
			if(previousUserName != null && previousUserName.equals(userToken.getUserName()))
			{
				expectChange = false;
			}

			try
			{
				((IWorkflowFactory)getWorkflowToken().getFactory()).changeWorkflowTokenCredential(getWorkflowToken().getId(), userToken);
			}
			catch(Exception e)
			{
				throw new EvaluatorException(e.getMessage());
			}

			int retries = 0;
			try
			{
				// Polls once per second until the running user name differs from the one read
				// before the change, so the credential change is visible on return. With
				// MAX_REFRESH_RETRIES at 100 this waits up to about 100 seconds. A null running
				// user name ends the wait with an EvaluatorException.
				while(retries < MAX_REFRESH_RETRIES && expectChange)
				{
					reloadWorkflowToken();

					String currentUsername = getWorkflowToken().getRunningUserName();
					if(!currentUsername.equals(previousUserName))
					{
						break;
					}
					retries++;

					Thread.sleep(1000);
				}
			}
			catch(Exception e)
			{
				throw new EvaluatorException(e.getMessage());
			}

			// retries only reaches MAX_REFRESH_RETRIES when every reload still showed the old
			// user, because a break leaves it below the limit. The timeout is thrown as a
			// RuntimeException, not an EvaluatorException.
			if(expectChange && retries == MAX_REFRESH_RETRIES)
			{
				throw new RuntimeException("Waiting for the update of the token running credentials timed out.");
			}

		}
		else
		{
			throw new EvaluatorException("Parameter is not a Credential");
		}
	}

	/**
	 * Builds the webform URL and adds a return URL (the given one, or the default webview page).
	 */
	private JSUrl getWorkflowTokenUrl(boolean answer, boolean autoLogon, String host, String port, String returnUrl, boolean secure)
	{
		JSUrl jsUrl = getWorkflowTokenUrl(answer, autoLogon, host, port, secure);

		if(autoLogon && returnUrl != null && !returnUrl.equals(""))
		{
			jsUrl.jsFunction_addParameter("returnUrl", returnUrl);
		}
		else
		{
			// This fallback repeats the one in the overload called above. Keep both the same so
			// the return URL points at the same server as the main URL.
			if(host == null)
			{
				host = System.getProperty("server.bind.address");

				if(host == null)
				{
					host = "localhost";
				}
			}

			if(port == null)
			{
				if(secure)
				{
					port = System.getProperty("ch.dunes.https-server.port");
				}
				else
				{
					port = System.getProperty("ch.dunes.http-server.port");
				}
				if(port == null)
				{
					// 8080 is the default for both http and https when the port property is
					// missing.
					port = "8080";
				}
			}

			String protocol = "http";
			if(secure)
				protocol = "https";

			String defaultReturnUrl = 
					protocol + "://" + host + ":" + port + "/" + JSWorkflow.WEBAPPNAME_3_2 + "/" + 
					JSWorkflow.WEBVIEWNAME_3_2 + "/default.html";
			jsUrl.jsFunction_addParameter("returnUrl", defaultReturnUrl);
		}

		return jsUrl;
	}

	/**
	 * Builds the webform URL for this token.
	 */
	private JSUrl getWorkflowTokenUrl(boolean answer, boolean autoLogon, String host, String port, boolean secure)
	{
		// Set host
		if(host == null)
		{
			host = System.getProperty("server.bind.address");

			if(host == null)
			{
				host = "localhost";
			}
		}

		// Set port
		if(port == null)
		{
			if(secure)
			{
				port = System.getProperty("ch.dunes.https-server.port");
			}
			else
			{
				port = System.getProperty("ch.dunes.http-server.port");
			}
			if(port == null)
			{
				port = "8080";
			}
		}

		// Set the protocol
		String protocol = "http";
		if(secure)
			protocol = "https";

		String suffix;
		if(answer)
		{
			suffix = WORKFLOW_TOKEN_ANSWER_3_2;
		}
		else
		{
			suffix = WORKFLOW_TOKEN_EXECUTION_3_2;
		}

		String baseUrl =
			IPHelper.buildEscapedUrl(protocol, host, port, new String[] { "/", JSWorkflow.WEBAPPNAME_3_2, "/", JSWorkflow.WEBVIEWNAME_3_2,
                            "/webform.html?cmd=", suffix });

		URL url;
		try
		{
			url = new URL(baseUrl);
		}
		catch (MalformedURLException e)
		{
			throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
		}

		JSUrl jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
		// workflowTokenId is what ties the page to this token.
		jsUrl.jsFunction_addParameter("workflowTokenId", jsGet_id());

		if(autoLogon)
		{
			// The webform page takes mode=autologin, while the webview URL below uses
			// autologin=true.
			jsUrl.jsFunction_addParameter("mode", "autologin");
		}

		return jsUrl;
	}

	/**
	 * Builds the webview answer URL and adds the return URL if one is given.
	 */
	private JSUrl getWebviewWorkflowTokenUrl(boolean autoLogon, String host, String port, String returnUrl, boolean secure, String webview_url_folder, String page)
	{
		JSUrl jsUrl = getWebviewWorkflowTokenUrl(autoLogon, host, port, secure, webview_url_folder, page);

		// Unlike the webform variant, the return URL is added whatever autoLogon is, and no
		// default is supplied.
		if(returnUrl != null && !returnUrl.equals(""))
		{
			jsUrl.jsFunction_addParameter("returnUrl", returnUrl);
		}

		return jsUrl;
	}

	/**
	 * Builds the webview answer URL for this token.
	 */
	private JSUrl getWebviewWorkflowTokenUrl(boolean autoLogon, String host, String port, boolean secure, String webview_url_folder, String page)
	{
		// Set host
		if(host == null)
		{
			host = System.getProperty("server.bind.address");

			if(host == null)
			{
				host = "localhost";
			}
		}

		// Set port
		if(port == null)
		{
			if(secure)
			{
				port = System.getProperty("ch.dunes.https-server.port");
			}
			else
			{
				port = System.getProperty("ch.dunes.http-server.port");
			}
			if(port == null)
			{
				port = "8080";
			}
		}

		// Set the protocol
		String protocol = "http";
		if(secure)
			protocol = "https";

		if (webview_url_folder == null)
		{
			webview_url_folder = JSWorkflow.DEFAULT_WEBVIEW_URL_FOLDER;
		}

		String suffix; 
		// An empty page is treated like null and falls back to the default webform page.
		if(page != null && page.length() != 0)
		{
			suffix = page;
		}
		else
		{
			suffix = JSWorkflow.WEBFORM_PAGE_URL;
		}

		String baseUrl =
			IPHelper.buildEscapedUrl(protocol, host, port, new String[] { "/", 
			                         JSWorkflow.WEBVIEW_APP_NAME, "/",
                          			 webview_url_folder, "/", suffix, 
                          			 "?cmd=answer" });

		// A null result from buildEscapedUrl is reported as "Service not available".
		if (baseUrl == null)
		{
			throw new EvaluatorException("Service not available");
		}

		URL url;
		try
		{
			url = new URL(baseUrl);
		}
		catch (MalformedURLException e)
		{
			throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
		}

		JSUrl jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
		jsUrl.jsFunction_addParameter("workflowTokenId", jsGet_id());

		if(autoLogon)
		{
			jsUrl.jsFunction_addParameter("autologin", "true");
		}

		return jsUrl;
	}

	/**
	 * Get the business state of the WorkflowToken
	 */
	public String jsGet_businessState()
	{
		return getWorkflowToken().getBusinessState();
	}

	/**
	 * Get the workflow input id
	 */
	public String jsGet_workflowInputId()
	{
		return getWorkflowToken().getWorkflowInputId();
	}

	/**
	 * Get the start date of a (finished or not) workflow token
	 */
	public String jsGet_startDate()
	{
		// A new formatter per call, since SimpleDateFormat is not thread-safe. It formats in the
		// JVM default time zone, and a missing date gives "".
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = getWorkflowToken().getStartDate();
		if(date != null)
		{
			return dateFormatter.format(date);
		}
		return "";
	}

	/**
	 * Get the end date of a (finished) workflow token
	 */
	public String jsGet_endDate()
	{
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = getWorkflowToken().getEndDate();
		if(date != null)
		{
			return dateFormatter.format(date);
		}
		return "";
	}
	

	/**
	 * Get the start date of a (finished or not) workflow token in Date format
	 */
	public Object jsGet_startDateAsDate()
	{
		// The start date may be null when the token has none.
		return Definitions.newScriptableObject(this, getWorkflowToken().getStartDate());
	}


	/**
	 * Get the end date of a (finished) workflow token in Date format
	 */
	public Object jsGet_endDateAsDate()
	{
		return Definitions.newScriptableObject(this, getWorkflowToken().getEndDate());
	}


	/**
	 * Reloads the workflow token; throws if it no longer exists
	 */
	private void reloadWorkflowToken()
	{
		WorkflowToken reloadedWorkflowToken = null;
		// reload the token
		try
		{
			// Any lookup failure is swallowed and handled like a missing token. A lookup error
			// therefore also reports "deleted" and makes isStillValid return false.
			reloadedWorkflowToken = ((IWorkflowFactory)getWorkflowToken().getFactory()).getWorkflowTokenForId(getWorkflowToken().getId());
		}
		catch(Exception ex)
		{
			IgnoredException.ignore(ex);
		}

		if (reloadedWorkflowToken != null) {
			// Replaces the wrapped model object, so later getters see the reloaded token.
			m_dbObject = reloadedWorkflowToken;
		} else {
			throw new EvaluatorException("WorkflowToken has been deleted");
		}
	}
	
	/**
	 * Gives log events of workflow
	 */

	public Object jsGet_logEvents()
	{
		List<LogEvent> logs = new Vector<LogEvent>();

		// Log events can only be fetched through a VSOFactoryClient. Other factories and fetch
		// errors give an empty array and a warning.
		if(this.getFactory() instanceof VSOFactoryClient)
		{
			try
			{
				VSOFactoryClient factory = (VSOFactoryClient)this.getFactory();
				ILogFactory logFactory = factory.getLogFactory();

				LogQuery query = new LogQuery();
				query.setTargetUri(URIGenerator.toUri(getWorkflowToken()));

				LogQueryResult result = logFactory.fetchLogEvents(query);
				if (result != null && result.getLogEvents() != null)
				{
					logs = result.getLogEvents();
				}
			}
			catch(Exception ex)
			{
				log.warn("Unable to get log events for workflow token '" + getWorkflowToken().getId() + "' (Reason : " + ex.getMessage() + ")", ex);
				logs = new Vector<LogEvent>();
			}
		}
		else
		{
			log.warn("Unable to get log events for workflow token '" + getWorkflowToken().getId() + "', wrong factory");
			logs = new Vector<LogEvent>();
		}

		return Definitions.newScriptableObject(this, logs.toArray());
	}
	
	/**
	 * Is the Workflow still valid
	 */
	public boolean jsGet_isStillValid()
	{
		try
		{
			reloadWorkflowToken();
			return true;
		}
		catch(EvaluatorException ex)
		{
			return false;
		}
	}

	/**
	 * Get the attributes stack of the workflow instance.
	 * This method allow to get all steps results for complex workflows that contains
	 * embedded workflows.
	 */
	public Object jsGet_attributesStack()
	{
		List<List<Attribute>> result = new Vector<List<Attribute>>();

		// Invalidates first so the stacks are read again, not taken from the cached token.
		getWorkflowToken().invalidate();
		List<WorkflowTokenAttributeStack> allStacks = getWorkflowToken().getAttributeStacks();
		if (allStacks != null && allStacks.size() > 0)
		{
			for (WorkflowTokenAttributeStack stack : allStacks)
			{
				Collection<WorkflowTokenAttribute> tokenAtts = stack.getWorkflowAttributes();
				List<Attribute> atts = new Vector<Attribute>();
				for(WorkflowTokenAttribute tokenAtt : tokenAtts)
				{
					// Values are passed raw, without the TypeConverter conversion used for
					// parameters.
					atts.add(new Attribute(tokenAtt.getName(), tokenAtt.getType(), tokenAtt.getValue()));
				}
				result.add(atts);
			}
		}

		return Definitions.newScriptableObject(this, result.toArray());
	}
	}
