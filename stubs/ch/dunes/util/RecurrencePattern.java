// Stand-in for the orchestration server's platform class (stubs/): a recurrence pattern and its cycle.
package ch.dunes.util;

public class RecurrencePattern {

    private final String pattern;
    private final String cycle;

    public RecurrencePattern(String pattern, String cycle) {
        this.pattern = pattern;
        this.cycle = cycle;
    }

    public String getPattern() {
        return pattern;
    }

    public String getCycle() {
        return cycle;
    }
}
