// Stand-in for the orchestration server's model interface (stubs/): the workflow side of the server.
package ch.dunes.model.workflow;

import ch.dunes.util.UserToken;

public interface IWorkflowFactory {

    WorkflowToken getWorkflowTokenForId(String id) throws Exception;

    WorkflowInput getWorkflowInputForId(String id) throws Exception;

    void changeWorkflowTokenCredential(String id, UserToken credential) throws Exception;
}
