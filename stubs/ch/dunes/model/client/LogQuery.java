// Stand-in for the orchestration server's client class (stubs/): asks for the log events of an originator or a target.
package ch.dunes.model.client;

public class LogQuery {

    public String originatorId;
    public String targetUri;

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }
}
