// Stand-in for the orchestration server's model class (stubs/): a policy item that holds a recurrence.
package ch.dunes.model.dunes;

import ch.dunes.util.RecurrencePattern;

import java.text.ParseException;

public class PolicyItemSchedule extends PolicyItem {

    public RecurrencePattern recurrentPattern;

    public PolicyItemSchedule(String tag) {
        super(tag);
    }

    public RecurrencePattern getRecurrentPattern() {
        return recurrentPattern;
    }

    public void setRecurrentPattern(RecurrencePattern recurrentPattern) throws ParseException {
        this.recurrentPattern = recurrentPattern;
    }
}
