// Stand-in for the orchestration server's model class (stubs/): one page of a query's results.
package ch.dunes.query;

import java.util.List;

public class DunesQueryResult {

    public List<?> elements;
    public int totalCount;
    public boolean partialResult;

    public DunesQueryResult(List<?> elements, int totalCount, boolean partialResult) {
        this.elements = elements;
        this.totalCount = totalCount;
        this.partialResult = partialResult;
    }

    public List<?> getElements() {
        return elements;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isPartialResult() {
        return partialResult;
    }
}
