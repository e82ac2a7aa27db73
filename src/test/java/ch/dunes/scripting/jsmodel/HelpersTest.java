/*
 * Tests the typed getters of BaseCreation, EnumerationHelper.findObject and
 * ChangesHelper.checkChanges; the records' component names give them the accessors getValue and
 * jsGet_x that the helpers read.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class HelpersTest {
    record E(String getValue) {}
    record V(Object jsGet_x) {}

    @Test
    void baseCreation() {
        Properties p = new Properties();
        p.putAll(Map.of("s", "v", "i", "3.7", "t", "x", "b", "true", "pre.a", "1", "pre.b", "2"));
        BaseCreation c = new BaseCreation(p);
        assertEquals(Arrays.asList("v", null, "d", "v"), Arrays.asList(c.getStringProperty("s"),
                c.getStringProperty("no"), c.getStringProperty("no", "d"), c.getStringProperty("s", "d")));
        // A value "3.7" reads as int 3, a non-numeric or missing one gives the default, and "t"
        // reads as boolean false, not the default.
        assertEquals(List.of(true, false, 3, 9, 9, true, false, true), List.of(c.hasProperty("s"), c.hasProperty("no"),
                c.getIntProperty("i", 0), c.getIntProperty("t", 9), c.getIntProperty("no", 9),
                c.getBooleanProperty("b", false), c.getBooleanProperty("t", true), c.getBooleanProperty("no", true)));
        assertEquals(Map.of("a", "1", "b", "2"), c.subPropertiesStartingWith("pre."));
        assertTrue(new BaseCreation(null).getProperties().isEmpty());
    }

    @Test
    void findObject() {
        Object[] list = { "x", new E(null), new E("a"), new E("b") };
        // The plain string and the element whose value is null must not stop the search for "b".
        assertSame(list[3], EnumerationHelper.findObject(list, "b"));
        assertNull(EnumerationHelper.findObject(list, "z"));
    }

    @Test
    void checkChanges() {
        List<Changes> col = new ArrayList<>();
        ChangesHelper.checkChanges(col, new V("a"), new V("a"), "x", "t");
        ChangesHelper.checkChanges(col, new V("a"), new V("b"), "y", "t");
        assertTrue(col.isEmpty());
        // Only a differing value of a getter the objects have adds a Changes, carrying the given
        // target and the new value.
        ChangesHelper.checkChanges(col, new V("a"), new V("b"), "x", "t");
        assertEquals(1, col.size());
        assertEquals(List.of("t", "b"), List.of(col.get(0).getTarget(), col.get(0).getValue()));
    }
}
