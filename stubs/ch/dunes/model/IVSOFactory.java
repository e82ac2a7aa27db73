// Stand-in for the orchestration server's model interface (stubs/): the server as the scripting model sees it.
package ch.dunes.model;

import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.vso.sdk.api.IUserToken;

import java.util.Collection;
import java.util.List;

public interface IVSOFactory {

    VSOUser getVSOUser();

    String getSessionID();

    WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> attributes, IUserToken user);

    WorkflowToken getWorkflowTokenForId(String id) throws Exception;

    List<WorkflowToken> getWorkflowTokensForRootWorkflowId(String workflowId);

    Workflow getWorkflowForId(String id) throws Exception;

    void cancelWorkflow(WorkflowToken token, IUserToken user) throws Exception;

    Task insertTask(Task task);

    void updateResourceElementOnly(ResourceElement element);

    void updateResourceElementWithContent(ResourceElement element, ResourceElementContent content);

    void updateWebViewOnly(WebView webView);

    void deleteWebView(WebView webView);
}
