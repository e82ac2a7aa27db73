/*
 * Checks the scripting view of workflow tokens and workflow inputs through ExampleHost, binding
 * variables by name. token() builds a workflow with one in-parameter, one out-parameter and one
 * attribute, plus a token with two attribute stacks, both stored on the client. Several reads go
 * back to the client: state comes from the stored object with the same id, and once that is
 * removed isStillValid turns false. One shared script, URLS, builds links for both a token and an
 * input.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.Attribute;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.*;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.UserToken;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowTokenTest {
    /**
     * The object is bound as o so the same script serves tokens and inputs; '::1' is an IPv6 host,
     * written in brackets in the resulting URLs.
     */
    static final String URLS = "[o.getAnswerUrl(true, true, '::1', 8443, 'http://r/').url, o.getAnswerUrl().url,"
        + " o.getInteractionUrl(false, '::1', 81).url, o.getWebviewAnswerUrl('ops', 'p.html', false, true, '::1', 82, 'r').url].join(' ')";
    VSOFactoryClient s = new VSOFactoryClient(new UserToken("admin", "pw"), true);

    /**
     * Arguments come as name/value pairs: in[0] names in[1], in[2] names in[3], and so on.
     */
    static Object run(String script, Object... in) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < in.length; i += 2) m.put((String) in[i], in[i + 1]);
        return ExampleHost.run(script, m, null);
    }

    static WorkflowTokenAttribute att(String name, String type, String value) {
        WorkflowTokenAttribute a = new WorkflowTokenAttribute(name, type);
        a.value = value;
        return a;
    }

    WorkflowToken token(VSOFactoryClient server, String state) {
        Workflow wf = new Workflow();
        wf.name = "Deploy";
        wf.parameters.add(new ScriptModuleParameter("n", "number"));
        wf.outParameters.add(new ScriptModuleParameter("d", "Date"));
        wf.attributes.add(new Attribute("s", "string", null));
        WorkflowToken t = new WorkflowToken();
        t.title = "Deploy run";
        t.runningUserName = "bob";
        t.rootWorkflow = t.currentWorkflow = server.add(wf);
        t.state = state;
        // The last stack added is the current one, so parameter reads give 42 rather than 7; z is
        // not declared by the workflow.
        t.attributeStacks.add(new WorkflowTokenAttributeStack(List.of(att("n", "number", "7"))));
        t.attributeStacks.add(new WorkflowTokenAttributeStack(List.of(att("n", "number", "42"),
            att("d", "Date", "1000"), att("s", "string", "x"), att("z", "string", "other"))));
        return server.add(t);
    }

    @Test
    void readsTheTokenAndItsStateFromTheServer() throws Exception {
        WorkflowToken t = token(s, "running");
        t.exception = "boom";
        t.businessState = "deploying";
        t.workflowInputId = "in1";
        t.startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05");
        WorkflowToken stored = new WorkflowToken();
        stored.id = t.id;
        stored.state = "waiting";
        // The client copy with t's id says waiting while t itself says running, and the script
        // reads waiting.
        s.add(stored);
        // state last: reading it swaps in the server's token
        assertEquals("Deploy run " + t.id + " bob boom deploying in1 2020-01-02 03:04:05  true true Deploy Deploy waiting",
            run("[t.name, t.id, t.runningUserName, t.exception, t.businessState, t.workflowInputId, t.startDate, t.endDate,"
                + " t.startDateAsDate instanceof Date && t.startDateAsDate.getTime() == " + t.startDate.getTime()
                + ", t.endDateAsDate === null, t.rootWorkflow.name, t.currentWorkflow.name, t.state].join(' ')", "t", t));
    }

    @Test
    void parametersOfTheCurrentStackByType() {
        WorkflowToken t = token(s, "completed");
        // Values are converted by declared type: "42" becomes a number and "1000" a Date of 1000
        // ms; undeclared z is left out, so the keys are n d s.
        assertEquals("42 number|1000 true|x|n d s",
            run("var i = t.getInputParameters(), o = t.getOutputParameters(), a = t.getAttributes();"
                + "[i.get('n') + ' ' + typeof i.get('n'), o.get('d').getTime() + ' ' + (o.get('d') instanceof Date), a.get('s'),"
                + " i.keys.concat(o.keys, a.keys).join(' ')].join('|')", "t", t));
    }

    @Test
    void outputParametersOnlyOnceCompletedOrFailed() {
        WorkflowToken t = token(s, "running");
        // Output parameters are null while running, and appear once the state is failed.
        assertNull(run("t.getOutputParameters()", "t", t));
        t.state = "failed";
        assertEquals(1000L, ((Date) ((Map<?, ?>) run("t.getOutputParameters()", "t", t)).get("d")).getTime());
    }

    @Test
    void attributesStackPerStack() {
        // attributesStack returns every stack in order, including undeclared z, with Date-typed
        // values converted to Date.
        assertEquals("n number 7|n number 42,d Date 1000,s string x,z string other",
            run("t.attributesStack.map(function(s) { return s.map(function(a) {"
                + " return a.name + ' ' + a.type + ' ' + (a.value instanceof Date ? a.value.getTime() : a.value) }) }).join('|')",
                "t", token(s, "running")));
    }

    @Test
    void cancel() throws Exception {
        WorkflowToken t = token(s, "running");
        assertEquals("canceled", run("t.cancel(); t.state", "t", t));
        assertEquals("canceled", s.getWorkflowTokenForId(t.id).state);
    }

    @Test
    void changeCredential() throws Exception {
        WorkflowToken t = token(s, "waiting");
        // The new user is set on both the bound token and the stored one.
        assertEquals("carol", run("t.changeCredential(c); t.runningUserName", "t", t, "c", new UserToken("carol", "pw")));
        assertEquals("carol", s.getWorkflowTokenForId(t.id).runningUserName);
    }

    @Test
    void changeCredentialRefused() {
        // This token lives on a client with another user, for which the change is refused; the
        // second call passes a string instead of a credential.
        WorkflowToken u = token(new VSOFactoryClient(new UserToken("bob", "pw"), false), "waiting");
        assertEquals("Only an administrator can change a credential.|Parameter is not a Credential",
            run("function f(x, c) { try { x.changeCredential(c) } catch (e) { return e.message } }"
                + "[f(u, c), f(t, 'carol')].join('|')", "t", token(s, "waiting"), "u", u, "c", new UserToken("carol", "pw")));
        // The refused change leaves the running user as it was.
        assertEquals("bob", u.runningUserName);
    }

    @Test
    void urls() {
        WorkflowToken t = token(s, "waiting");
        String q = "?cmd=answer&workflowTokenId=" + t.id;
        // Traced: getAnswerUrl() with no arguments uses http, localhost and 8080 and returns to
        // default.html; getInteractionUrl uses cmd=display.
        assertEquals("https://[::1]:8443/vmo/weboperator/webform.html" + q + "&mode=autologin&returnUrl=http%3A%2F%2Fr%2F"
            + " http://localhost:8080/vmo/weboperator/webform.html" + q
            + "&returnUrl=http%3A%2F%2Flocalhost%3A8080%2Fvmo%2Fweboperator%2Fdefault.html"
            + " http://[::1]:81/vmo/weboperator/webform.html?cmd=display&workflowTokenId=" + t.id
            + " http://[::1]:82/vmo/ops/p.html" + q + "&autologin=true&returnUrl=r", run(URLS, "o", t));
    }

    @Test
    void stillValidUntilTheServerLosesIt() {
        WorkflowToken t = token(s, "running");
        assertEquals(true, run("t.isStillValid", "t", t));
        s.remove(t.id);
        // Once removed, isStillValid is false and reading state throws "WorkflowToken has been
        // deleted".
        assertEquals("false WorkflowToken has been deleted",
            run("try { t.state } catch (e) { t.isStillValid + ' ' + e.message }", "t", t));
    }

    @Test
    void logEventsOfThisToken() {
        WorkflowToken t = token(s, "running");
        // This event matches by the token's URI; the next carries t.id in its first field but
        // another URI and is expected to be left out.
        LogEvent e = new LogEvent(null, URIGenerator.toUri(t), "info", "started");
        s.addLogEvent(e);
        s.addLogEvent(new LogEvent(t.id, "dunes://other", "info", "other"));
        assertArrayEquals(new Object[] { e }, (Object[]) run("t.logEvents", "t", t));
    }

    @Test
    void saveSchemaImageToFile(@TempDir Path dir) throws Exception {
        Path p = dir.resolve("wf.png");
        run("t.saveSchemaImageToFile(p)", "t", token(s, "running"), "p", p.toString());
        // Only the first four signature bytes are checked.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(Files.readAllBytes(p), 4));
    }

    @Test
    void workflowInput() throws Exception {
        WorkflowInput in = new WorkflowInput();
        in.name = "Approve";
        // The local state differs from the client copy below, whose waiting is what scripts read.
        in.state = "stale";
        in.creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-05-06 07:08:09");
        s.add(in);
        WorkflowInput stored = new WorkflowInput();
        stored.id = in.id;
        stored.state = "waiting";
        s.add(stored);
        // startDate is built from creationDate, and startDateAsString formats it as yyyy-MM-dd
        // HH:mm:ss.
        assertEquals("Approve " + in.id + " true 2021-05-06 07:08:09 waiting true",
            run("[i.name, i.id, i.startDate instanceof Date && i.startDate.getTime() == " + in.creationDate.getTime() + ", i.startDateAsString, i.state, i.isStillValid].join(' ')", "i", in));
        s.remove(in.id);
        assertEquals(false, run("i.isStillValid", "i", in));
    }

    @Test
    void workflowInputUrls() throws Exception {
        String id = s.add(new WorkflowInput()).id, q = "?cmd=answer&workflowTokenId=" + id;
        // Unlike a token, an input's webview answer URL has no cmd=answer part.
        assertEquals("https://[::1]:8443/vmo/weboperator/webform.html" + q + "&mode=autologin&returnUrl=http%3A%2F%2Fr%2F"
            + " http://localhost:8080/vmo/weboperator/webform.html" + q
            + "&returnUrl=http%3A%2F%2Flocalhost%3A8080%2Fvmo%2Fweboperator%2Fdefault.html"
            + " http://[::1]:81/vmo/weboperator/webform.html?cmd=display&workflowTokenId=" + id
            + " http://[::1]:82/vmo/ops/p.html?workflowTokenId=" + id + "&autologin=true&returnUrl=r",
            run(URLS, "o", s.getWorkflowInputForId(id)));
    }
}
