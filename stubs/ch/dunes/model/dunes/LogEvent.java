// Stand-in for the orchestration server's model class (stubs/): one entry of the server's log.
package ch.dunes.model.dunes;

public class LogEvent {

    public String originatorId;
    public String targetUri;
    public String severity;
    public String message;

    public LogEvent(String originatorId, String targetUri, String severity, String message) {
        this.originatorId = originatorId;
        this.targetUri = targetUri;
        this.severity = severity;
        this.message = message;
    }
}
