// Stand-in for the orchestration server's client class (stubs/): an in-memory server holding model objects.
package ch.dunes.model.client;

import ch.dunes.model.ILogFactory;
import ch.dunes.model.ModelObject;
import ch.dunes.model.VSOUser;
import ch.dunes.model.dunes.IDunesObjectFactory;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VSOFactoryClient implements IVSOFactoryClient, IWorkflowFactory, IDunesObjectFactory, ILogFactory {

    private final Map<String, ModelObject> objects = new LinkedHashMap<>();
    private final List<LogEvent> logEvents = new ArrayList<>();
    private final UserToken connectedUser;
    private final boolean admin;
    private final String sessionId = UUID.randomUUID().toString();
    private int lastId;

    public VSOFactoryClient(UserToken connectedUser, boolean admin) {
        this.connectedUser = connectedUser;
        this.admin = admin;
    }

    /** Stores the object (a new id when it has none) and becomes its factory; a workflow brings its items. */
    public <T extends ModelObject> T add(T object) {
        if (object.getId() == null) {
            do {
                object.setId(String.valueOf(++lastId));
            } while (objects.containsKey(object.getId()));
        }
        objects.put(object.getId(), object);
        object.setFactory(this);
        if (object instanceof Workflow) {
            for (WorkflowItem item : ((Workflow) object).getWorkflowItems()) {
                add(item);
            }
        }
        return object;
    }

    public void remove(String id) {
        objects.remove(id);
    }

    public <T extends ModelObject> List<T> getAll(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModelObject object : objects.values()) {
            if (type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    public void addLogEvent(LogEvent event) {
        logEvents.add(event);
    }

    public boolean isAdmin() {
        return admin;
    }

    public ILogFactory getLogFactory() {
        return this;
    }

    private <T extends ModelObject> T find(Class<T> type, String id) throws Exception {
        ModelObject object = (id != null) ? objects.get(id) : null;
        if (!type.isInstance(object)) {
            throw new Exception("No " + type.getSimpleName() + " with id '" + id + "'");
        }
        return type.cast(object);
    }

    @Override
    public UserToken getToken() {
        return connectedUser;
    }

    @Override
    public VSOUser getVSOUser() {
        return new VSOUser(connectedUser);
    }

    @Override
    public String getSessionID() {
        return sessionId;
    }

    @Override
    public WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> attributes, IUserToken user) {
        WorkflowToken token = new WorkflowToken();
        token.title = workflow.getName();
        token.rootWorkflow = workflow;
        token.currentWorkflow = workflow;
        if (user instanceof IUsernamePasswordToken) {
            token.runningUserName = ((IUsernamePasswordToken) user).getUserName();
        } else if (user != null) {
            token.runningUserName = String.valueOf(user.getPrincipal());
        }
        token.state = "running";
        token.startDate = new Date();
        token.attributeStacks.add(new WorkflowTokenAttributeStack(attributes));
        return add(token);
    }

    @Override
    public WorkflowToken getWorkflowTokenForId(String id) throws Exception {
        return find(WorkflowToken.class, id);
    }

    @Override
    public WorkflowInput getWorkflowInputForId(String id) throws Exception {
        return find(WorkflowInput.class, id);
    }

    @Override
    public Workflow getWorkflowForId(String id) throws Exception {
        return find(Workflow.class, id);
    }

    @Override
    public List<WorkflowToken> getWorkflowTokensForRootWorkflowId(String workflowId) {
        List<WorkflowToken> result = new ArrayList<>();
        for (WorkflowToken token : getAll(WorkflowToken.class)) {
            if (token.getRootWorkflow() != null && workflowId != null && workflowId.equals(token.getRootWorkflow().getId())) {
                result.add(token);
            }
        }
        return result;
    }

    @Override
    public void cancelWorkflow(WorkflowToken token, IUserToken user) throws Exception {
        find(WorkflowToken.class, token.getId()).state = "canceled";
    }

    @Override
    public void changeWorkflowTokenCredential(String id, UserToken credential) throws Exception {
        find(WorkflowToken.class, id).runningUserName = credential.getUserName();
    }

    @Override
    public Task insertTask(Task task) {
        task.setId(null);
        return add(task);
    }

    @Override
    public Policy insertPolicy(Policy policy) {
        policy.setId(null);
        return add(policy);
    }

    @Override
    public void updateResourceElementOnly(ResourceElement element) {
        add(element);
    }

    @Override
    public void updateResourceElementWithContent(ResourceElement element, ResourceElementContent content) {
        element.content = content;
        add(element);
    }

    @Override
    public void updateWebViewOnly(WebView webView) {
        add(webView);
    }

    @Override
    public void deleteWebView(WebView webView) {
        remove(webView.getId());
    }

    /** The stored log events whose originator id or target URI is the one the query names. */
    @Override
    public LogQueryResult fetchLogEvents(LogQuery query) {
        List<LogEvent> result = new ArrayList<>();
        for (LogEvent event : logEvents) {
            if ((query.originatorId != null && query.originatorId.equals(event.originatorId))
                || (query.targetUri != null && query.targetUri.equals(event.targetUri))) {
                result.add(event);
            }
        }
        return new LogQueryResult(result);
    }
}
