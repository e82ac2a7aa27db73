// Stand-in for the orchestration server's model interface (stubs/): answers log queries.
package ch.dunes.model;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;

public interface ILogFactory {

    LogQueryResult fetchLogEvents(LogQuery query);
}
