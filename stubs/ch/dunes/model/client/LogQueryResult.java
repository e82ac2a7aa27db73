// Stand-in for the orchestration server's client class (stubs/): the log events that answer a query.
package ch.dunes.model.client;

import ch.dunes.model.dunes.LogEvent;

import java.util.List;

public class LogQueryResult {

    public List<LogEvent> logEvents;

    public LogQueryResult(List<LogEvent> logEvents) {
        this.logEvents = logEvents;
    }

    public List<LogEvent> getLogEvents() {
        return logEvents;
    }
}
