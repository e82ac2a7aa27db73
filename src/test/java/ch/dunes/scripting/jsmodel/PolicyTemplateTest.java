/*
 * Tests the script view of policy templates: getters, tag lookup and apply, which adds a new
 * policy to the client factory. Each test builds its templates in a fresh factory and binds t,
 * bare and rp.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.*;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.UserToken;
import java.util.Date;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.EvaluatorException;

class PolicyTemplateTest {
    VSOFactoryClient server = new VSOFactoryClient(new UserToken("jdoe", "secret"), false);
    Policy held = new Policy("h", "held");
    /**
     * The name has 12 + 37 = 49 characters, so "pt=" plus the name is 52, which apply cuts to 50
     * in the objectName.
     */
    PolicyTemplate t = template("Watch hosts " + "x".repeat(37), "1.0.0", "1.1.0");
    PolicyTemplate bare = template("Bare");

    /**
     * Each template has an object item tagged host holding a policy, a schedule item tagged every,
     * an attribute n and a category; each version becomes a history item.
     */
    PolicyTemplate template(String name, String... versions) {
        PolicyTemplate t = new PolicyTemplate();
        t.name = name;
        t.description = "checks hosts";
        t.version = "1.2";
        t.allowedOperations = "vef";
        PolicyItemObject o = new PolicyItemObject("host");
        o.object = held;
        t.policyItems.add(o);
        t.policyItems.add(new PolicyItemSchedule("every"));
        for (String v : versions)
            t.versionHistory.versionHistoryItems.add(new VersionHistoryItem(v, "c", new Date(), "ann"));
        t.attributes.add(new Attribute("n", "number", "41"));
        t.policyTemplateCategory = new PolicyTemplateCategory();
        t.policyTemplateCategory.name = "Cat";
        return server.add(t);
    }

    Object run(String script, Object... inputs) {
        // Map.of rejects null, so rp is the string "none" when no input is given.
        return ExampleHost.run(script, Map.of("t", t, "bare", bare, "rp", inputs.length > 0 ? inputs[0] : "none"), null);
    }

    @Test
    void getters() {
        // currentVersion is the last history version, 1.1.0, or 0 without history; the attribute
        // comes back as the number 41, so adding 1 gives 42.
        assertEquals(t.name + "|checks hosts|1.2|" + t.id + "|PolicyTemplate : " + t.name + "|1.1.0|Cat|1.0.0/ann,1.1.0/ann|0|42|null",
            run("[t.name, t.description, t.version, t.id, t.valueOf, t.currentVersion, t.policyTemplateCategory.name,"
                + " t.versionHistoryItems.map(function(v) { return v.version + '/' + v.user; }), bare.currentVersion,"
                + " t.getAttribute('n') + 1, String(t.getAttribute('none'))].join('|')"));
    }

    @Test
    void objectByTag() {
        // Object items resolve to their object, here the held policy; schedule items and unknown
        // tags throw.
        assertEquals("held|true|Cannot manage schedule items|No such tag",
            run("var r = [t.getObjectByTag('host').name, t.forTag('host') instanceof Policy];"
                + " try { t.forTag('every'); } catch (e) { r.push(e.message); }"
                + " try { t.getObjectByTag('nope'); } catch (e) { r.push(e.message); }  r.join('|')"));
    }

    @Test
    void apply() {
        RecurrencePattern rp = new RecurrencePattern("0 * * * *", "hourly");
        // With a null name apply names the policy "Instance of " plus the template name, copies
        // description and allowed operations, takes the running user from the factory's token, and
        // sets each tagged item from the properties.
        Object result = run("var p = new Properties(); p.put('host', 'srv-1'); p.put('every', rp); t.apply(null, p)", rp);
        Policy p = server.getAll(Policy.class).get(0);
        assertSame(p, result);
        assertEquals("Instance of " + t.name + "|checks hosts|vef|" + ("pt=" + t.name).substring(0, 50) + "|jdoe|secret",
            String.join("|", p.name, p.description, p.allowedOperations, p.objectName, p.runningUserName, p.runningPassword));
        assertEquals("srv-1", ((PolicyItemObject) p.forTag("host")).object);
        assertSame(rp, ((PolicyItemSchedule) p.forTag("every")).recurrentPattern);
        VersionHistoryItem v = VersionHistoryHelper.getLastVersion(server, p);
        assertEquals("1.1.0|Policy applied in script|jdoe", v.version + "|" + v.comment + "|" + v.username);
    }

    @Test
    void applyNamedWithoutHistoryAndUnknownTag() {
        // Without template history the new policy starts at 0.0.0; an unknown tag throws and
        // leaves no second policy in the factory.
        assertEquals("Mine", run("bare.apply('Mine').name"));
        assertEquals("0.0.0", VersionHistoryHelper.getLastVersion(server, server.getAll(Policy.class).get(0)).version);
        EvaluatorException e = assertThrows(EvaluatorException.class,
            () -> run("var p = new Properties(); p.put('nope', 1); bare.apply('Other', p)"));
        assertTrue(e.getMessage().startsWith("Unable to set tag 'nope' to policy, tag not exist"), e.getMessage());
        assertEquals(1, server.getAll(Policy.class).size());
    }
}
