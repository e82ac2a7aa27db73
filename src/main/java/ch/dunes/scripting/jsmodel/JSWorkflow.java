/*
 * Exposes a persisted workflow to Rhino scripts as the "Workflow" object. Scripts can use it to
 * read the workflow's metadata, items, parameters, attributes, history, executions and log events,
 * and to run it, schedule it, or build web-form URLs for it. createInstance builds the wrapper
 * through the current Rhino context and remembers the creating scope in parent.
 * getExecutionContext later walks up from that scope, and any parameters found there are appended
 * as token-scope attributes by both execute and scheduleWorkflow. Both paths turn script values
 * into strings with the shared TypeConverter before handing them to the factory. Every URL builder
 * fills missing hosts and ports from the same system-property fallbacks.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.IArgument;
import ch.dunes.model.ILogFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowImageGenerator;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSWorkflow
  extends JSObject
{
  /**
   * Reserved keys in the properties table that scheduleWorkflow reads after the user token, so
   * they override the task name, running user and password taken from it.
   */
  private static final String USERNAME = "__username";
  private static final String PASSWORD = "__password";
  private static final String TASK_NAME = "__taskName";
  /**
   * Path parts used only by getWebviewWorkflowUrl: the page used when no page is given, the
   * application segment, and the folder used when no folder is given. These fields are public and
   * non-final, so reassigning one changes every URL built afterwards.
   */
  public static String WEBFORM_PAGE_URL = "system/vso/pages/form.html";
  public static String WEBVIEW_APP_NAME = "vmo";
  public static String DEFAULT_WEBVIEW_URL_FOLDER = "weboperator";
  public static String WORKFLOW_EXECUTE_3_0 = "execute.cmd";
  public static String WORKFLOW_SCHEDULE_3_0 = "schedule.cmd";
  public static String WEBAPPNAME_3_0 = "vso-webclient";
  /**
   * Command values and path segments for getWorkflowUrl, both for the webform URL and for the
   * default returnUrl pointing at default.html.
   */
  public static String WORKFLOW_EXECUTE_3_2 = "execute";
  public static String WORKFLOW_SCHEDULE_3_2 = "schedule";
  public static String WEBAPPNAME_3_2 = "vmo";
  public static String WEBVIEWNAME_3_2 = "weboperator";
  /**
   * Name under which this class is built by ctx.newObject in createInstance and reported by
   * getClassName, so both must agree.
   */
  public static final String JS_NAME = "Workflow";
  /**
   * Scope passed to createInstance and the starting point of getExecutionContext's walk. If the
   * object is created any other way, parent stays null and no token-scope parameters are added to
   * runs or schedules.
   */
  private Scriptable parent;
  
  /**
   * Returns null for a null model object, so scripts see null instead of an empty wrapper.
   * Otherwise the object is built by Rhino under JS_NAME, and the model object and scope are
   * attached afterwards. Any failure, including having no entered Context on this thread, is
   * rethrown as an EvaluatorException carrying the cause's text.
   */
  public static JSObject createInstance(Scriptable scope, Object obj)
    throws EvaluatorException
  {
    if (obj == null) {
      return null;
    }
    Context ctx = Context.getCurrentContext();
    JSObject myObject = null;
    try
    {
      Object[] args = { obj };
      myObject = (JSObject)ctx.newObject(scope, JS_NAME, args);
      myObject.setModelObject(obj);
      ((JSWorkflow)myObject).parent = scope;
    }
    catch (Exception e)
    {
      throw new EvaluatorException("Cannot create Workflow object : " + e);
    }
    return myObject;
  }
  
  /**
   * Casts the stored model object, so a wrapper holding anything other than a Workflow fails here
   * with ClassCastException.
   */
  private Workflow getWorkflow()
  {
    return (Workflow)this.m_dbObject;
  }
  
  /**
   * Writes the generated workflow diagram to the given path. Every exception, including a path
   * that cannot be opened, is passed to IgnoredException.ignore, so the script call returns
   * normally whether or not a file was written. The stream is closed in finally when it was
   * opened.
   */
  public void jsFunction_saveSchemaImageToFile(String file)
  {
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      WorkflowImageGenerator.generateImage(getWorkflow(), out);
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
      if (out != null) {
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
  
  public String jsGet_name()
  {
    return getWorkflow().getName();
  }
  
  public String jsGet_description()
  {
    return getWorkflow().getDescription();
  }
  
  public JSWorkflowCategory jsGet_workflowCategory()
  {
    WorkflowCategory wflc = getWorkflow().getWorkflowCategory();
    // Wraps the category with this object as parent scope, so the result lives in the same script
    // scope chain.
    JSWorkflowCategory result = (JSWorkflowCategory)Definitions.newScriptableObject(this, wflc);
    
    return result;
  }
  
  public String jsGet_version()
  {
    return getWorkflow().getVersion();
  }
  
  public JSWorkflowItem jsGet_firstItem()
  {
    // Loads the workflow content before reading the root item, as the items, parameter, attribute
    // and history getters below also do.
    getWorkflow().loadContent();
    WorkflowItem wi = getWorkflow().getRootWorkflowItem();
    JSWorkflowItem result = (JSWorkflowItem)Definitions.newScriptableObject(this, wi);
    return result;
  }
  
  public int jsGet_numberOfItem()
  {
    return getWorkflow().getWorkflowItems().size();
  }
  
  /**
   * Wraps each workflow item, collects the wrappers in an array sized to the collection, and then
   * wraps the array itself so the script receives a script array rather than a Java array.
   */
  public Object jsGet_items()
  {
    getWorkflow().loadContent();
    Collection all = getWorkflow().getWorkflowItems();
    JSWorkflowItem[] result = new JSWorkflowItem[all.size()];
    int i = 0;
    // The index advances in the loop header together with the iterator, so result[i] always
    // matches the element just read.
    for (Iterator iter = all.iterator(); iter.hasNext(); i++)
    {
      WorkflowItem wi = (WorkflowItem)iter.next();
      result[i] = ((JSWorkflowItem)Definitions.newScriptableObject(this, wi));
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  /**
   * Same array-building pattern as jsGet_items, over the declared input parameters.
   */
  public Object jsGet_inParameters()
  {
    getWorkflow().loadContent();
    Collection<ScriptModuleParameter> all = getWorkflow().getParameters();
    JSParameter[] result = new JSParameter[all.size()];
    int i = 0;
    for (Iterator<ScriptModuleParameter> iter = all.iterator(); iter.hasNext(); i++)
    {
      ScriptModuleParameter smp = iter.next();
      result[i] = ((JSParameter)Definitions.newScriptableObject(this, smp));
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  /**
   * Same array-building pattern, over the declared output parameters.
   */
  public Object jsGet_outParameters()
  {
    getWorkflow().loadContent();
    Collection<ScriptModuleParameter> all = getWorkflow().getOutParameters();
    JSParameter[] result = new JSParameter[all.size()];
    int i = 0;
    for (Iterator<ScriptModuleParameter> iter = all.iterator(); iter.hasNext(); i++)
    {
      ScriptModuleParameter smp = iter.next();
      result[i] = ((JSParameter)Definitions.newScriptableObject(this, smp));
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  public Object jsGet_attributes()
  {
    getWorkflow().loadContent();
    Collection<Attribute> all = getWorkflow().getAttributes();
    JSAttribute[] result = new JSAttribute[all.size()];
    int i = 0;
    for (Iterator<Attribute> iter = all.iterator(); iter.hasNext(); i++)
    {
      Attribute smp = iter.next();
      result[i] = ((JSAttribute)Definitions.newScriptableObject(this, smp));
      // Each attribute wrapper also gets the workflow's factory, cast to IVSOFactory, which fails
      // if the factory is of another type.
      result[i].setFactory((IVSOFactory)getWorkflow().getFactory());
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  public Object jsGet_versionHistoryItems()
  {
    getWorkflow().loadContent();
    Collection<VersionHistoryItem> all = getWorkflow().getVersionHistory().getVersionHistoryItems();
    JSVersionHistoryItem[] result = new JSVersionHistoryItem[all.size()];
    int i = 0;
    for (Iterator<VersionHistoryItem> iter = all.iterator(); iter.hasNext(); i++)
    {
      VersionHistoryItem vhi = iter.next();
      result[i] = ((JSVersionHistoryItem)Definitions.newScriptableObject(this, vhi));
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  /**
   * Builds a name-to-type map of the input parameters without calling loadContent. Properties is a
   * Hashtable, so a null name or type raises NullPointerException, and a repeated name keeps the
   * type of the last occurrence.
   */
  public Object jsGet_parameterInfos()
  {
    Properties prop = new Properties();
    Collection<ScriptModuleParameter> params = getWorkflow().getParameters();
    for (Iterator<ScriptModuleParameter> iter = params.iterator(); iter.hasNext();)
    {
      ScriptModuleParameter param = iter.next();
      prop.setProperty(param.getName(), param.getType());
    }
    return Definitions.newScriptableObject(this, prop);
  }
  
  @Override
  public String getClassName()
  {
    return JS_NAME;
  }
  
  /**
   * Runs the workflow synchronously through the factory and returns the resulting token. The
   * caller's input token is used unless a username is given, in which case a UserToken is built
   * from uname and pwd. Any error, including the properties type check below, is re-wrapped, so
   * scripts see messages like "Cannot execute workflow : First parameter is not a Properties
   * object !".
   */
  public Object jsFunction_execute(Object properties, Object uname, String pwd)
    throws EvaluatorException
  {
    try
    {
      IUserToken token = getFactory().getVSOUser().getInputUserToken();
      if ((uname != null) && (!(uname instanceof Undefined)))
      {
        token = new UserToken(uname
          .toString(), pwd);
      }
      Collection args = new Vector();
      Hashtable values = null;
      if ((properties instanceof JSProperties))
      {
        values = ((JSProperties)properties).getHashtable();
      }
      else
      {
        throw new EvaluatorException("First parameter is not a Properties object !");
      }
      getWorkflow().getWorkflowItems();
      Collection<ScriptModuleParameter> params = getWorkflow().getParameters();
      for (Iterator<ScriptModuleParameter> iter = params.iterator(); iter.hasNext();)
      {
        ScriptModuleParameter smp = iter.next();
        // Only declared input parameters are looked up. For example, with values {vm: x, extra: 1}
        // and parameters vm and count, only vm becomes an attribute; count is null and skipped,
        // and extra is ignored.
        Object val = values.get(smp.getName());
        val = Definitions.toJavaObject(val);
        if (val != null)
        {
          WorkflowTokenAttribute wta = new WorkflowTokenAttribute(smp.getName(), 
            smp.getType());
          
          StringBuffer buff = new StringBuffer();
          // The value is serialised to its string form according to the parameter's declared type;
          // an unconvertible value throws and aborts the whole execution.
          TypeConverter.getSharedConverter().toString(buff, 
            wta.getType(), val, new ConvertorContext());
          
          wta.setValue(buff.toString());
          args.add(wta);
        }
      }
      // Appended after the input parameters, so a context parameter with the same name as an input
      // parameter yields two attributes.
      addTokenScopeParameters(args);
      
      WorkflowToken wt = getFactory().executeWorkflow(getWorkflow(), args, token);
      // The token returned by executeWorkflow is looked up again by id, and that second result is
      // what gets wrapped.
      wt = getFactory().getWorkflowTokenForId(wt.getId());
      
      return Definitions.newScriptableObject(this, wt);
    }
    catch (Exception e)
    {
      throw new EvaluatorException("Cannot execute workflow : " + e.getMessage());
    }
  }
  
  /**
   * Copies every non-null parameter of the enclosing execution context into args. Each copy gets
   * the type recorded in the context, is marked TOKEN scope, and is serialised the same way as the
   * input parameters. Without a context, args is left unchanged.
   */
  private void addTokenScopeParameters(Collection args)
    throws UnsupportedTypeException, ConvertorException
  {
    if (getExecutionContext() == null) {
      return;
    }
    Set<String> globalParameters = getExecutionContext().parameterNames();
    for (String name : globalParameters)
    {
      Object val = getExecutionContext().getParameter(name);
      val = Definitions.toJavaObject(val);
      if (val != null)
      {
        WorkflowTokenAttribute wta = new WorkflowTokenAttribute(name, 
          getExecutionContext().getParameterType(name));
        wta.setScope(IArgument.Scope.TOKEN);
        
        StringBuffer buff = new StringBuffer();
        TypeConverter.getSharedConverter().toString(buff, 
          wta.getType(), val, new ConvertorContext());
        
        wta.setValue(buff.toString());
        args.add(wta);
      }
    }
  }
  
  /**
   * Walks from parent up through getParentScope and returns the execution context of the first
   * IScriptingRoot found. It returns null when parent is null or no root lies in the chain.
   */
  private ExecutionContextObject getExecutionContext()
  {
    for (Scriptable root = this.parent; root != null; root = root.getParentScope()) {
      if ((root instanceof IScriptingRoot)) {
        return ((IScriptingRoot)root).getExecutionContext();
      }
    }
    return null;
  }
  
  /**
   * Reorders the script-facing arguments into scheduleWorkflow's order. The recurrence pattern and
   * cycle come second and third here but last there.
   */
  public Object jsFunction_scheduleRecurrently(Object properties, Object recurrencePattern, Object recurrenceCycle, Object startDate, Object endDate, Object uname, String pwd)
    throws EvaluatorException
  {
    return scheduleWorkflow(properties, startDate, endDate, uname, pwd, recurrencePattern, recurrenceCycle);
  }
  
  /**
   * One-time schedule: no end date and a null pattern, so scheduleWorkflow takes the "one-time"
   * branch.
   */
  public Object jsFunction_schedule(Object properties, Object startDate, Object uname, String pwd)
    throws EvaluatorException
  {
    return scheduleWorkflow(properties, startDate, null, uname, pwd, null, null);
  }
  
  /**
   * Builds a Task carrying the serialised input and token-scope parameters, plus the credentials
   * and timing, and stores it with insertTask. Unlike execute, it also accepts a raw Hashtable.
   * Every failure, including the type checks on dates and properties, is re-wrapped as "Cannot
   * schedule workflow : …".
   */
  private Object scheduleWorkflow(Object properties, Object startDate, Object endDate, Object uname, String pwd, Object recurrencePattern, Object recurrenceCycle)
    throws EvaluatorException
  {
    try
    {
      IUserToken token = getFactory().getVSOUser().getInputUserToken();
      if ((uname != null) && (!(uname instanceof Undefined)))
      {
        token = new UserToken(uname.toString(), pwd);
      }
      Collection<WorkflowTokenAttribute> args = new Vector();
      Hashtable values = null;
      if ((properties instanceof JSProperties)) {
        values = ((JSProperties)properties).getHashtable();
      } else if ((properties instanceof Hashtable)) {
        values = (Hashtable)properties;
      } else {
        throw new EvaluatorException("'properties' parameter is not a Properties object !");
      }
      getWorkflow().getWorkflowItems();
      Collection<ScriptModuleParameter> params = getWorkflow().getParameters();
      String username = null;
      String taskName = getWorkflow().getName();
      char[] password = null;
      // Credentials come from the token: username and password from a username/password token, or,
      // for a SAML token, its principal plus a password string prepared from the factory's session
      // id.
      if ((token instanceof IUsernamePasswordToken))
      {
        username = ((IUsernamePasswordToken)token).getUserName();
        password = ((IUsernamePasswordToken)token).getPassword();
      }
      else if ((token instanceof ISamlToken))
      {
        username = (String)token.getPrincipal();
        password = PasswordTokenUtils.prepare(getFactory().getSessionID()).toCharArray();
      }
      // The reserved keys are applied last. For example, {__taskName: "nightly", __username:
      // "ops"} names the task "nightly" and runs it as "ops" whatever the token held.
      if (values.get(TASK_NAME) != null) {
        taskName = values.get(TASK_NAME).toString();
      }
      if (values.get(USERNAME) != null) {
        username = values.get(USERNAME).toString();
      }
      if (values.get(PASSWORD) != null) {
        password = values.get(PASSWORD).toString().toCharArray();
      }
      for (Iterator<ScriptModuleParameter> iter = params.iterator(); iter.hasNext();)
      {
        ScriptModuleParameter smp = iter.next();
        Object val = values.get(smp.getName());
        val = Definitions.toJavaObject(val);
        if (val != null)
        {
          WorkflowTokenAttribute wta = new WorkflowTokenAttribute(smp.getName(), smp.getType());
          StringBuffer buff = new StringBuffer();
          TypeConverter.getSharedConverter().toString(buff, wta.getType(), val, new ConvertorContext());
          wta.setValue(buff.toString());
          args.add(wta);
        }
      }
      addTokenScopeParameters(args);
      // The task's end date is cleared first, so it stays null unless a recurrence with an end
      // date is given below.
      Task task = new Task(null);
      task.setName(taskName);
      task.setRecurrenceEndDate(null);
      // With a pattern, recurrenceCycle is also required; if it is null, toString throws and the
      // schedule fails. The end date is only honoured in this branch; for one-time schedules it is
      // ignored.
      if ((recurrencePattern != null) && (!(recurrencePattern instanceof Undefined)))
      {
        RecurrencePattern pattern = new RecurrencePattern(recurrencePattern.toString(), recurrenceCycle.toString());
        task.setRecurrencePattern(pattern.getPattern());
        task.setRecurrenceCycle(pattern.getCycle());
        if ((endDate != null) && (!(endDate instanceof Undefined)))
        {
          endDate = Definitions.toJavaObject(endDate);
          // Rhino dates arrive as script objects, so they are first converted with toJavaObject;
          // anything that does not come out as java.util.Date is rejected.
          if (!(endDate instanceof Date)) {
            throw new EvaluatorException("'endDate' parameter is not a Date object !");
          }
          Calendar endWhen = Calendar.getInstance();
          endWhen.setTime((Date)endDate);
          task.setRecurrenceEndDate(endWhen.getTime());
        }
      }
      else
      {
        task.setRecurrencePattern(null);
        task.setRecurrenceCycle("one-time");
      }
      Calendar when = null;
      // A missing start date means now, since Calendar.getInstance holds the current time.
      if ((startDate != null) && (!(startDate instanceof Undefined)))
      {
        startDate = Definitions.toJavaObject(startDate);
        if (!(startDate instanceof Date)) {
          throw new EvaluatorException("'startDate' parameter is not a Date object !");
        }
        when = Calendar.getInstance();
        when.setTime((Date)startDate);
      }
      else
      {
        when = Calendar.getInstance();
      }
      task.setExecutionDate(when.getTime());
      task.setWorkflow(getWorkflow());
      task.setRunningUserName(username);
      // If the token was neither a username/password nor a SAML token and no __password key was
      // given, password is still null here. new String then throws, and the schedule fails with a
      // null message.
      task.setRunningPassword(new String(password));
      task.setParameters(args);
      // The task returned by insertTask, not the local one, is wrapped for the script.
      task = getFactory().insertTask(task);
      return Definitions.newScriptableObject(this, task);
    }
    catch (Exception e)
    {
      throw new EvaluatorException("Cannot schedule workflow : " + e.getMessage());
    }
  }
  
  @Override
  public String jsGet_id()
  {
    return getID();
  }
  
  /**
   * Every argument is optional: null or Undefined falls back to false or null. Flags are parsed
   * with Boolean.valueOf on their string form, so only "true" in any case gives true; "yes" or 1
   * gives false. Passes true as the execute/answer flag so the URL carries the execute command.
   */
  public JSUrl jsFunction_getExecutionUrl(Object secure, Object inAutologon, Object inHost, Object inPort, Object inUrl)
  {
    String url = null;
    boolean useHTTPS = false;
    String host = null;
    String port = null;
    boolean autologon = false;
    if ((secure != null) && (!(secure instanceof Undefined))) {
      useHTTPS = Boolean.valueOf(secure.toString()).booleanValue();
    } else {
      useHTTPS = false;
    }
    if ((inHost != null) && (!(inHost instanceof Undefined))) {
      host = inHost.toString();
    } else {
      host = null;
    }
    if ((inPort != null) && (!(inPort instanceof Undefined))) {
      port = inPort.toString();
    } else {
      port = null;
    }
    if ((inAutologon != null) && (!(inAutologon instanceof Undefined))) {
      autologon = Boolean.valueOf(inAutologon.toString()).booleanValue();
    } else {
      autologon = false;
    }
    if ((inUrl != null) && (!(inUrl instanceof Undefined))) {
      url = inUrl.toString();
    } else {
      url = null;
    }
    return getWorkflowUrl(true, autologon, host, port, url, useHTTPS);
  }
  
  /**
   * Same argument handling as jsFunction_getExecutionUrl, plus optional webview folder and page
   * strings, for the execute command.
   */
  public JSUrl jsFunction_getWebviewExecutionUrl(Object inWebviewUrlFolder, Object inPage, Object secure, Object inAutologon, Object inHost, Object inPort, Object inUrl)
  {
    String url = null;
    boolean useHTTPS = false;
    String host = null;
    String port = null;
    boolean autologon = false;
    if ((secure != null) && (!(secure instanceof Undefined))) {
      useHTTPS = Boolean.valueOf(secure.toString()).booleanValue();
    } else {
      useHTTPS = false;
    }
    if ((inHost != null) && (!(inHost instanceof Undefined))) {
      host = inHost.toString();
    } else {
      host = null;
    }
    if ((inPort != null) && (!(inPort instanceof Undefined))) {
      port = inPort.toString();
    } else {
      port = null;
    }
    if ((inAutologon != null) && (!(inAutologon instanceof Undefined))) {
      autologon = Boolean.valueOf(inAutologon.toString()).booleanValue();
    } else {
      autologon = false;
    }
    if ((inUrl != null) && (!(inUrl instanceof Undefined))) {
      url = inUrl.toString();
    } else {
      url = null;
    }
    String webviewUrlFolder = null;
    if ((inWebviewUrlFolder != null) && (!(inWebviewUrlFolder instanceof Undefined))) {
      webviewUrlFolder = inWebviewUrlFolder.toString();
    } else {
      webviewUrlFolder = null;
    }
    String page = null;
    if ((inPage != null) && (!(inPage instanceof Undefined))) {
      page = inPage.toString();
    } else {
      page = null;
    }
    return getWebviewWorkflowUrl(true, autologon, host, port, url, useHTTPS, webviewUrlFolder, page);
  }
  
  /**
   * Same argument handling as jsFunction_getExecutionUrl, but passes false so the URL carries the
   * schedule command.
   */
  public JSUrl jsFunction_getScheduleUrl(Object secure, Object inAutologon, Object inHost, Object inPort, Object inUrl)
  {
    String url = null;
    boolean useHTTPS = false;
    String host = null;
    String port = null;
    boolean autologon = false;
    if ((secure != null) && (!(secure instanceof Undefined))) {
      useHTTPS = Boolean.valueOf(secure.toString()).booleanValue();
    } else {
      useHTTPS = false;
    }
    if ((inHost != null) && (!(inHost instanceof Undefined))) {
      host = inHost.toString();
    } else {
      host = null;
    }
    if ((inPort != null) && (!(inPort instanceof Undefined))) {
      port = inPort.toString();
    } else {
      port = null;
    }
    if ((inAutologon != null) && (!(inAutologon instanceof Undefined))) {
      autologon = Boolean.valueOf(inAutologon.toString()).booleanValue();
    } else {
      autologon = false;
    }
    if ((inUrl != null) && (!(inUrl instanceof Undefined))) {
      url = inUrl.toString();
    } else {
      url = null;
    }
    return getWorkflowUrl(false, autologon, host, port, url, useHTTPS);
  }
  
  /**
   * Webview variant for the schedule command; arguments are handled as in
   * jsFunction_getWebviewExecutionUrl.
   */
  public JSUrl jsFunction_getWebviewScheduleUrl(Object inWebviewUrlFolder, Object inPage, Object secure, Object inAutologon, Object inHost, Object inPort, Object inUrl)
  {
    String url = null;
    boolean useHTTPS = false;
    String host = null;
    String port = null;
    boolean autologon = false;
    if ((secure != null) && (!(secure instanceof Undefined))) {
      useHTTPS = Boolean.valueOf(secure.toString()).booleanValue();
    } else {
      useHTTPS = false;
    }
    if ((inHost != null) && (!(inHost instanceof Undefined))) {
      host = inHost.toString();
    } else {
      host = null;
    }
    if ((inPort != null) && (!(inPort instanceof Undefined))) {
      port = inPort.toString();
    } else {
      port = null;
    }
    if ((inAutologon != null) && (!(inAutologon instanceof Undefined))) {
      autologon = Boolean.valueOf(inAutologon.toString()).booleanValue();
    } else {
      autologon = false;
    }
    if ((inUrl != null) && (!(inUrl instanceof Undefined))) {
      url = inUrl.toString();
    } else {
      url = null;
    }
    String webviewUrlFolder = null;
    if ((inWebviewUrlFolder != null) && (!(inWebviewUrlFolder instanceof Undefined))) {
      webviewUrlFolder = inWebviewUrlFolder.toString();
    } else {
      webviewUrlFolder = null;
    }
    String page = null;
    if ((inPage != null) && (!(inPage instanceof Undefined))) {
      page = inPage.toString();
    } else {
      page = null;
    }
    return getWebviewWorkflowUrl(false, autologon, host, port, url, useHTTPS, webviewUrlFolder, page);
  }
  
  private JSUrl getWorkflowUrl(boolean answer, boolean autologon, String host, String port, String url, boolean secure)
  {
    JSUrl jsUrl = getWorkflowUrl(answer, autologon, host, port, secure);
    if ((autologon) && (url != null) && (!url.equals(""))) {
      jsUrl.jsFunction_addParameter("returnUrl", url);
    } else {
      // Same host and port fallback as the five-argument getWorkflowUrl, repeated because the
      // overload does not return the values it resolved.
      if (host == null)
      {
        host = System.getProperty("server.bind.address");
        if (host == null) {
          host = "localhost";
        }
      }
      if (port == null)
      {
        if (secure) {
          port = System.getProperty("ch.dunes.https-server.port");
        } else {
          port = System.getProperty("ch.dunes.http-server.port");
        }
        if (port == null) {
          port = "8080";
        }
      }
      String protocol = "http";
      if (secure) {
        protocol = "https";
      }
      String returnUrl = 
        protocol + "://" + host + ":" + port + 
        "/" + WEBAPPNAME_3_2 + "/" + WEBVIEWNAME_3_2 + "/default.html";
      
      jsUrl.jsFunction_addParameter("returnUrl", returnUrl);
    }
    return jsUrl;
  }
  
  /**
   * Unlike getWorkflowUrl, returnUrl is added only when the caller gave a non-empty url; there is
   * no default.
   */
  private JSUrl getWebviewWorkflowUrl(boolean answer, boolean autologon, String host, String port, String url, boolean secure, String webviewUrlFolder, String page)
  {
    JSUrl jsUrl = getWebviewWorkflowUrl(answer, autologon, host, port, secure, webviewUrlFolder, page);
    if ((url == null) || (url.equals(""))) {
      return jsUrl;
    }
    jsUrl.jsFunction_addParameter("returnUrl", url);
    return jsUrl;
  }
  
  private JSUrl getWorkflowUrl(boolean execute, boolean autologon, String host, String port, boolean secure)
  {
    if (host == null)
    {
      host = System.getProperty("server.bind.address");
      if (host == null) {
        host = "localhost";
      }
    }
    if (port == null)
    {
      if (secure) {
        port = System.getProperty("ch.dunes.https-server.port");
      } else {
        port = System.getProperty("ch.dunes.http-server.port");
      }
      if (port == null) {
        port = "8080";
      }
    }
    String baseUrl = null;
    String protocol = "http";
    if (secure) {
      protocol = "https";
    }
    if (execute) {
      baseUrl = 
        protocol + "://" + host + ":" + port + 
        "/" + WEBAPPNAME_3_2 + "/" + WEBVIEWNAME_3_2 + "/webform.html" + 
        "?cmd=" + WORKFLOW_EXECUTE_3_2;
    } else {
      baseUrl = 
        protocol + "://" + host + ":" + port + 
        "/" + WEBAPPNAME_3_2 + "/" + WEBVIEWNAME_3_2 + "/webform.html" + 
        "?cmd=" + WORKFLOW_SCHEDULE_3_2;
    }
    if (baseUrl != null)
    {
      try
      {
        // A string that java.net.URL rejects surfaces to the script as an EvaluatorException
        // quoting the built URL.
        URL url = new URL(baseUrl);
        
        JSUrl jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
        jsUrl.jsFunction_addParameter("workflowId", jsGet_id());
        if (autologon) {
          jsUrl.jsFunction_addParameter("mode", "autologin");
        }
        return jsUrl;
      }
      catch (MalformedURLException e)
      {
        throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
      }
    }
    throw new EvaluatorException("Service not available");
  }
  
  /**
   * Same host, port and protocol resolution as getWorkflowUrl, but the path uses the webview app,
   * a folder (defaulting to weboperator) and a page. Autologon adds autologin=true here instead of
   * mode=autologin.
   */
  private JSUrl getWebviewWorkflowUrl(boolean execute, boolean autologon, String host, String port, boolean secure, String webviewUrlFolder, String page)
  {
    if (host == null)
    {
      host = System.getProperty("server.bind.address");
      if (host == null) {
        host = "localhost";
      }
    }
    if (port == null)
    {
      if (secure) {
        port = System.getProperty("ch.dunes.https-server.port");
      } else {
        port = System.getProperty("ch.dunes.http-server.port");
      }
      if (port == null) {
        port = "8080";
      }
    }
    String baseUrl = null;
    String protocol = "http";
    if (secure) {
      protocol = "https";
    }
    // Only null takes the default folder. An empty string is kept and produces an empty path
    // segment, as in "/vmo//page".
    if (webviewUrlFolder == null) {
      webviewUrlFolder = DEFAULT_WEBVIEW_URL_FOLDER;
    }
    if ((page == null) || (page.length() == 0)) {
      baseUrl = 
        protocol + "://" + host + ":" + port + "/" + WEBVIEW_APP_NAME + 
        "/" + webviewUrlFolder + "/" + WEBFORM_PAGE_URL;
    } else {
      baseUrl = 
        protocol + "://" + host + ":" + port + "/" + WEBVIEW_APP_NAME + 
        "/" + webviewUrlFolder + "/" + page;
    }
    if (execute) {
      baseUrl = baseUrl + "?cmd=execute";
    } else {
      baseUrl = baseUrl + "?cmd=schedule";
    }
    if (baseUrl != null)
    {
      try
      {
        URL url = new URL(baseUrl);
        
        JSUrl jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
        jsUrl.jsFunction_addParameter("workflowId", jsGet_id());
        if (autologon) {
          jsUrl.jsFunction_addParameter("autologin", "true");
        }
        return jsUrl;
      }
      catch (MalformedURLException e)
      {
        throw new EvaluatorException("Bad URL ('" + baseUrl + "')");
      }
    }
    throw new EvaluatorException("Service not available");
  }
  
  /**
   * Lists the tokens whose root workflow is this one, as wrapped script objects; a null result
   * from the factory is treated as no executions.
   */
  public Object jsGet_executions()
    throws Exception
  {
    Collection all = ((IVSOFactory)getWorkflow().getFactory())
      .getWorkflowTokensForRootWorkflowId(getWorkflow().getId());
    if (all == null) {
      all = new Vector();
    }
    JSWorkflowToken[] result = new JSWorkflowToken[all.size()];
    int i = 0;
    for (Iterator iter = all.iterator(); iter.hasNext(); i++)
    {
      WorkflowToken token = (WorkflowToken)iter.next();
      result[i] = ((JSWorkflowToken)Definitions.newScriptableObject(this, token));
    }
    return Definitions.newScriptableObject(this, result);
  }
  
  /**
   * Fetches log events whose originator id is this workflow's id. This works only when the factory
   * is a VSOFactoryClient; with any other factory, or if the query throws, a warning is logged and
   * an empty array is returned.
   */
  public Object jsGet_logEvents()
  {
    List<LogEvent> logs = new Vector();
    if ((getFactory() instanceof VSOFactoryClient)) {
      try
      {
        ILogFactory logFactory = ((VSOFactoryClient)getFactory()).getLogFactory();
        
        LogQuery query = new LogQuery();
        query.setOriginatorId(getWorkflow().getId());
        
        LogQueryResult result = logFactory.fetchLogEvents(query);
        if ((result != null) && (result.getLogEvents() != null)) {
          logs = result.getLogEvents();
        }
      }
      catch (Exception ex)
      {
        log.warn("Unable to get log events for workflow '" + getWorkflow().getName() + 
          "' (Reason : " + ex.getMessage() + ")", ex);
        
        logs = new Vector();
      }
    } else {
      log.warn("Unable to get log events for workflow '" + getWorkflow().getName() + "', wrong factory");
      
      logs = new Vector();
    }
    // The list is converted to a plain Object array before wrapping, so the script receives an
    // array of the raw LogEvent objects.
    return Definitions.newScriptableObject(this, logs.toArray());
  }
}
