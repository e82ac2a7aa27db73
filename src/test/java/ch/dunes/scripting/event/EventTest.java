/*
 * Checks how policy events appear to scripts: each test fills events, runs a script through
 * ExampleHost with them bound as ev and ev2, and compares the joined result and the fields the
 * script changed on the Java objects.
 */
package ch.dunes.scripting.event;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.dunes.Policy;
import ch.dunes.scripting.example.ExampleHost;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class EventTest {
    Policy policy = new Policy("7", "watcher");

    <T extends PolicyEvent> T event(T e, Object source) {
        e.source = source;
        e.when = 1000;
        return e;
    }

    /**
     * Map.of rejects null values, so both events must be given; a test needing only one passes it
     * twice.
     */
    Object run(String script, PolicyEvent ev, PolicyEvent ev2) {
        return ExampleHost.run(script, Map.of("ev", ev, "ev2", ev2), null);
    }

    @Test
    void event() {
        PolicyEvent ev = event(new PolicyEvent(), policy), ev2 = event(new PolicyEvent(), null);
        // consume('checker') must reach the Java field; valueOf renders as "Event: (" plus the
        // source, and a null source shows as "null".
        assertEquals("true|true|watcher|1000|Event: (" + policy + ")|null|Event: (null)",
            run("ev.consume('checker'); [ev instanceof Event, ev.source instanceof Policy, ev.source.name, ev.when,"
                + " ev.valueOf, String(ev2.source), ev2.valueOf].join('|')", ev, ev2));
        assertEquals("checker", ev.consumedBy);
        assertNull(ev2.consumedBy);
    }

    @Test
    void gauge() {
        PolicyEventGauge ev = event(new PolicyEventGauge(), policy);
        ev.key = "cpu";
        ev.value = 0.75;
        ev.device = "host-1";
        // The Java field key appears to scripts as perfKey.
        assertEquals("true|watcher|1000|cpu|0.75|host-1|EventGauge: (" + policy + ")",
            run("ev.consume('g'); [ev instanceof EventGauge, ev.source.name, ev.when, ev.perfKey, ev.value, ev.device,"
                + " ev.valueOf].join('|')", ev, ev));
        assertEquals("g", ev.consumedBy);
    }

    @Test
    void schedule() {
        PolicyEventSchedule ev = event(new PolicyEventSchedule(), policy), ev2 = event(new PolicyEventSchedule(), null);
        ev.nextExecTime = 5000;
        ev2.lastExecTime = 3000;
        // A time of -1 gives a null date and any other time a Date with it: ev has no last date
        // and a next date at 5000, ev2 a last date at 3000 and no next date.
        assertEquals("true|-1|5000|null|true|5000|3000|-1|3000|null|EventSchedule: (null)",
            run("ev.consume('s'); [ev instanceof EventSchedule, ev.lastExec, ev.nextExec, String(ev.lastExecutionDate),"
                + " ev.nextExecutionDate instanceof Date, ev.nextExecutionDate.getTime(), ev2.lastExec, ev2.nextExec,"
                + " ev2.lastExecutionDate.getTime(), String(ev2.nextExecutionDate), ev2.valueOf].join('|')", ev, ev2));
        assertEquals("s", ev.consumedBy);
    }

    @Test
    void trigger() {
        PolicyEventTrigger ev = event(new PolicyEventTrigger(), policy), ev2 = event(new PolicyEventTrigger(), policy);
        ev.triggerName = "onAlarm";
        ev.properties = new Properties();
        ev.properties.setProperty("level", "high");
        // getValue reads the trigger's properties: a missing key and an event whose properties
        // were never set both answer null.
        assertEquals("true|watcher|onAlarm|high|null|null|EventTrigger: (" + policy + ")",
            run("ev.consume('t'); [ev instanceof EventTrigger, ev.source.name, ev.triggerName, ev.getValue('level'),"
                + " String(ev.getValue('other')), String(ev2.getValue('level')), ev.valueOf].join('|')", ev, ev2));
        assertEquals("t", ev.consumedBy);
    }
}
