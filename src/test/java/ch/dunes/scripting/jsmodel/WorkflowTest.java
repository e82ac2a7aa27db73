/*
 * Drives the scripting view of a workflow through ExampleHost, with one workflow bound as wf. The
 * constructor builds nine items, one of each kind, chained in array order through outItem, along
 * with parameters, an attribute, a history entry, a second workflow and three script modules, all
 * stored on an in-memory client. Tests check properties, item wrappers, execution and scheduling
 * (which store tokens and tasks on the client), URLs built from arguments and from system
 * properties, and links between items and workflows. Tests that change system properties restore
 * them, and the task item changed in one test is rebuilt because JUnit makes a fresh instance per
 * test.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.Attribute;
import ch.dunes.model.IArgument;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.*;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.UserToken;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.RhinoException;

class WorkflowTest {
	/**
	 * This client's user and password are used whenever execute or schedule is called without
	 * credentials, as the execute and schedule tests check.
	 */
	VSOFactoryClient srv = new VSOFactoryClient(new UserToken("admin", "apw"), true);
	Workflow wf = new Workflow(), other = new Workflow();
	/**
	 * Index i gets display name "i" + i; the end item at index 8 still reports End to scripts, as
	 * walkNextItems shows.
	 */
	WorkflowItem[] it = { new WorkflowItemInput(), new WorkflowItemTask(), new WorkflowItemCustomCondition(),
		new WorkflowItemGenericCondition(), new WorkflowItemLink(), new WorkflowItemSubElements(),
		new WorkflowItemWaitingEvent(), new WorkflowItemWaitingTimer(), new WorkflowItemEnd() };
	WorkflowItemTask task = (WorkflowItemTask)it[1];

	WorkflowTest() {
		wf.id = "w1"; wf.name = "Deploy"; wf.description = "Deploys"; wf.version = "1.2.0";
		wf.workflowCategory = new WorkflowCategory();
		wf.workflowCategory.name = "Ops";
		wf.parameters.add(new ScriptModuleParameter("vm", "string"));
		wf.parameters.add(new ScriptModuleParameter("size", "number"));
		wf.outParameters.add(new ScriptModuleParameter("ok", "boolean"));
		wf.attributes.add(new Attribute("retries", "number", "3"));
		wf.versionHistory.versionHistoryItems.add(new VersionHistoryItem("1.0.0", "first", new Date(0), "bob"));
		// Each item is added to wf and linked from the one before, so following outItem from it[0]
		// visits all nine in order and it[8] has no successor.
		for (int i = 0; i < it.length; i++) {
			wf.addItem(it[i]).displayName = "i" + i;
			it[i].description = "d" + i;
			if (i > 0) it[i - 1].outItem = it[i];
		}
		// Three calls go to one module, trim twice with different quote styles, and one to another
		// module with no stored action; usedActions is expected to give trim and pad once each.
		task.scriptContent = "System.getModule(\"com.acme\").trim(a); System.getModule('com.acme').trim(b);"
			+ " System.getModule(\"com.acme\").pad(c); System.getModule(\"com.x\").gone(d);";
		((WorkflowItemCustomCondition)it[2]).altOutItem = it[8];
		((WorkflowItemCustomCondition)it[2]).scriptContent = "return a;";
		((WorkflowItemGenericCondition)it[3]).altOutItem = it[7];
		((WorkflowItemGenericCondition)it[3]).scriptContent = "return b;";
		((WorkflowItemLink)it[4]).linkedWorkflow = other;
		((WorkflowItemSubElements)it[5]).wfItemSubElements.add(new WorkflowItemSubElement("w2", false));
		((WorkflowItemSubElements)it[5]).wfItemSubElements.add(new WorkflowItemSubElement("r9", true));
		// other is stored under id w2 so the link item and the w2 sub-element can resolve it.
		other.id = "w2"; other.name = "Other";
		srv.add(other);
		srv.add(wf);
		// Three actions in the same module; "unused" is never called by the task script.
		for (String a : new String[] { "trim", "pad", "unused" }) srv.add(new ScriptModule("com.acme", a));
	}

	/**
	 * Only wf is bound; ctx, when given, is passed as the execution context.
	 */
	Object run(String script, ExecutionContextObject ctx) {
		return ExampleHost.run(script, Map.of("wf", wf), ctx);
	}

	Object run(String script) {
		return run(script, null);
	}

	/**
	 * Script errors reach Java here as RhinoException.
	 */
	String fails(String script) {
		return assertThrows(RhinoException.class, () -> run(script)).getMessage();
	}

	@Test
	void basics() {
		// numberOfItem is 9, the number of items added in the constructor.
		assertEquals("Deploy|Deploys|1.2.0|w1|Ops|true|9", run("[wf.name, wf.description, wf.version, wf.id,"
			+ " wf.workflowCategory.name, wf.workflowCategory instanceof WorkflowCategory, wf.numberOfItem].join('|')"));
	}

	@Test
	void items() {
		// Scripting class names differ from the Java item classes, e.g. WorkflowItemSubElements
		// appears as WorkflowMultipleCallItem; the slice strips "[object " and "]".
		assertEquals("WorkflowInputItem,WorkflowTaskItem,WorkflowCustomConditionItem,WorkflowGenericConditionItem,"
			+ "WorkflowLinkItem,WorkflowMultipleCallItem,WorkflowItemWaitingEvent,WorkflowItemWaitingTimer,WorkflowItemEnd|true",
			run("var c = function(i) { return Object.prototype.toString.call(i).slice(8, -1); };"
				+ "wf.items.map(c).join() + '|' + (wf.firstItem instanceof WorkflowInputItem)"));
	}

	@Test
	void parameters() {
		// The attribute's text "3" is converted by its number type, so value + 1 gives 4 rather
		// than "31"; parameterInfos maps each parameter name to its type.
		assertEquals("vm:string,size:number|ok:boolean|retries=4|number|true", run("function s(p) { return p.name + ':' + p.type; }"
			+ "var a = wf.attributes[0]; [wf.inParameters.map(s), wf.outParameters.map(s), a.name + '=' + (a.value + 1),"
			+ " wf.parameterInfos.get('size'), wf.inParameters[0] instanceof Parameter && a instanceof Attribute"
			+ " && wf.parameterInfos instanceof Properties].join('|')"));
	}

	@Test
	void versionHistoryItems() {
		assertEquals("1.0.0 first bob 0 true", run("var v = wf.versionHistoryItems[0];"
			+ "[v.version, v.comment, v.user, v.date.getTime(), v instanceof VersionHistoryItem].join(' ')"));
	}

	@Test
	void execute() {
		ExecutionContextObject ctx = new ExecutionContextObject();
		ctx.setParameter("region", "string", "eu");
		String p = "var p = new Properties(); p.put('vm', 'vm-1'); p.put('size', 2.5); p.put('junk', 'x');";
		// The first call passes credentials; the second falls back to the client's user.
		Object ids = run(p + "[wf.execute(p, 'alice', 'pw').id, wf.execute(p).id].join()", ctx);
		List<WorkflowToken> tokens = srv.getAll(WorkflowToken.class);
		assertEquals(tokens.get(0).id + "," + tokens.get(1).id, ids);
		assertEquals("alice", tokens.get(0).runningUserName);
		assertEquals("admin", tokens.get(1).runningUserName);
		StringBuilder b = new StringBuilder();
		for (WorkflowTokenAttribute a : tokens.get(0).getCurrentAttributeStack()) b.append(a.name + "=" + a.value + "/" + a.scope + " ");
		// Only declared in-parameters are copied (junk is dropped), with no scope, and the context
		// parameter region is appended with TOKEN scope.
		assertEquals("vm=vm-1/null size=2.5/null region=eu/TOKEN ", b.toString());
		assertSame(wf, tokens.get(0).rootWorkflow);
		// A plain script object in place of Properties is refused.
		assertTrue(fails("wf.execute({vm: 'x'})").contains("Cannot execute workflow : First parameter is not a Properties object !"));
	}

	@Test
	void schedule() {
		long before = System.currentTimeMillis();
		// The last call schedules with neither a date nor credentials.
		run("var p = new Properties(); p.put('vm', 'vm-1'); wf.schedule(p, new Date(1000), 'bob', 'bpw');"
			+ "p.put('__taskName', 'T'); p.put('__username', 'carl'); p.put('__password', 'cpw');"
			+ "wf.scheduleRecurrently(p, 'every 5', 'daily', null, new Date(5000)); wf.schedule(new Properties())");
		List<Task> tasks = srv.getAll(Task.class);
		Task t = tasks.get(0), r = tasks.get(1);
		// A one-time task named after the workflow, run at 1000 ms, with no pattern, keeping the
		// passed credentials and its single vm parameter.
		assertEquals("Deploy 1000 one-time null bob bpw vm=vm-1 " + wf, t.name + " " + t.executionDate.getTime() + " "
			+ t.recurrenceCycle + " " + t.recurrencePattern + " " + t.runningUserName + " " + t.runningPassword + " "
			+ t.parameters.iterator().next().name + "=" + t.parameters.iterator().next().value + " " + t.workflow);
		// __taskName, __username and __password set the task's name and credentials and are not
		// kept as parameters, so only vm remains and the count is 1.
		assertEquals("T every 5 daily 5000 carl cpw 1", r.name + " " + r.recurrencePattern + " " + r.recurrenceCycle + " "
			+ r.recurrenceEndDate.getTime() + " " + r.runningUserName + " " + r.runningPassword + " " + r.parameters.size());
		// A null start date schedules the recurring task at the current time or later.
		assertTrue(r.executionDate.getTime() >= before);
		// With no credentials the client's user and password are used.
		assertEquals("admin apw", tasks.get(2).runningUserName + " " + tasks.get(2).runningPassword);
		assertTrue(fails("wf.schedule(new Properties(), 'soon')").contains("'startDate' parameter is not a Date object !"));
		assertTrue(fails("wf.scheduleRecurrently(new Properties(), 'p', 'c', new Date(), 'later')")
			.contains("'endDate' parameter is not a Date object !"));
		// The two refused calls stored nothing, so the count stays 3.
		assertEquals(3, srv.getAll(Task.class).size());
	}

	@Test
	void urlsFromArguments() {
		// Traced: secure and autologin flags give https with mode=autologin and an encoded return
		// URL; without a return URL the schedule link returns to default.html on the same host and
		// port; webview links place folder and page under /vmo/, and a null folder with empty page
		// and return URL gives the form.html path with no returnUrl.
		assertEquals("https://h:443/vmo/weboperator/webform.html?cmd=execute&workflowId=w1&mode=autologin&returnUrl=http%3A%2F%2Fback "
			+ "http://h:80/vmo/weboperator/webform.html?cmd=schedule&workflowId=w1&returnUrl=http%3A%2F%2Fh%3A80%2Fvmo%2Fweboperator%2Fdefault.html "
			+ "http://h:81/vmo/web/page.html?cmd=execute&workflowId=w1&autologin=true&returnUrl=r "
			+ "https://h:82/vmo/weboperator/system/vso/pages/form.html?cmd=schedule&workflowId=w1",
			run("[wf.getExecutionUrl(true, true, 'h', 443, 'http://back'), wf.getScheduleUrl(false, false, 'h', 80),"
				+ " wf.getWebviewExecutionUrl('web', 'page.html', false, true, 'h', 81, 'r'),"
				+ " wf.getWebviewScheduleUrl(null, '', true, false, 'h', 82, '')].map(function(u) { return u.url; }).join(' ')"));
	}

	@Test
	void urlsFromSystemProperties() {
		String[] keys = { "server.bind.address", "ch.dunes.http-server.port", "ch.dunes.https-server.port" };
		String[] saved = new String[3];
		String s = "[wf.getExecutionUrl(true), wf.getWebviewScheduleUrl()].map(function(u) { return u.url; }).join(' ')";
		try {
			// clearProperty returns the previous value, which is kept for the finally block.
			for (int i = 0; i < 3; i++) saved[i] = System.clearProperty(keys[i]);
			// With all three cleared, both schemes fall back to localhost and port 8080.
			assertEquals("https://localhost:8080/vmo/weboperator/webform.html?cmd=execute&workflowId=w1&returnUrl="
				+ "https%3A%2F%2Flocalhost%3A8080%2Fvmo%2Fweboperator%2Fdefault.html "
				+ "http://localhost:8080/vmo/weboperator/system/vso/pages/form.html?cmd=schedule&workflowId=w1", run(s));
			// Now the bind address sets the host, the http port is used for http links and the
			// https port for https ones.
			System.setProperty(keys[0], "srv");
			System.setProperty(keys[1], "9090");
			System.setProperty(keys[2], "9443");
			assertEquals("https://srv:9443/vmo/weboperator/webform.html?cmd=execute&workflowId=w1&returnUrl="
				+ "https%3A%2F%2Fsrv%3A9443%2Fvmo%2Fweboperator%2Fdefault.html "
				+ "http://srv:9090/vmo/weboperator/system/vso/pages/form.html?cmd=schedule&workflowId=w1", run(s));
		} finally {
			for (int i = 0; i < 3; i++) {
				if (saved[i] == null) System.clearProperty(keys[i]);
				else System.setProperty(keys[i], saved[i]);
			}
		}
	}

	@Test
	void executionsAndLogEvents() {
		WorkflowToken mine = new WorkflowToken(), theirs = new WorkflowToken();
		mine.rootWorkflow = wf;
		theirs.rootWorkflow = other;
		srv.add(mine);
		srv.add(theirs);
		srv.addLogEvent(new LogEvent("w1", null, "info", "started"));
		srv.addLogEvent(new LogEvent("w2", null, "info", "other"));
		// Only mine has wf as its root, so executions holds just its token, and only the log event
		// for w1 belongs to wf.
		assertEquals(mine.id + "|1|true", run("var e = wf.executions; [e.map(function(t) { return t.id; }),"
			+ " wf.logEvents.length, e[0] instanceof WorkflowToken].join('|')"));
		assertEquals("started", ((LogEvent)((Object[])run("wf.logEvents"))[0]).message);
	}

	@Test
	void saveSchemaImageToFile(@TempDir Path dir) throws Exception {
		Path png = dir.resolve("wf.png");
		// Backslashes are doubled so Windows paths survive inside the script string literal.
		run("wf.saveSchemaImageToFile('" + png.toString().replace("\\", "\\\\") + "')");
		byte[] head = Arrays.copyOf(Files.readAllBytes(png), 8);
		// The file must start with the PNG signature.
		assertArrayEquals(new byte[] { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, head);
	}

	@Test
	void walkNextItems() {
		// e keeps the last item visited so it can be checked as the end item after the loop ends
		// on a null nextItem.
		assertEquals("i0/d0,i1/d1,i2/d2,i3/d3,i4/d4,i5/d5,i6/d6,i7/d7,End/d8,true", run("var s = [], i = wf.firstItem;"
			+ " while (i) { s.push(i.name + '/' + i.description); var e = i; i = i.nextItem; } s.push(e instanceof WorkflowItemEnd); s.join()"));
	}

	@Test
	void conditionsAndScripts() {
		// For the custom condition, the true branch is outItem it[3] (i3) and the false branch
		// altOutItem it[8] (End); the generic one goes to i4 and i7.
		assertEquals("i3 End return a; i4 i7 return b; " + task.scriptContent, run("var c = wf.items[2], g = wf.items[3];"
			+ "[c.nextItemTrue.name, c.nextItemFalse.name, c.script, g.nextItemTrue.name, g.nextItemFalse.name, g.script,"
			+ " wf.items[1].script].join(' ')"));
	}

	@Test
	void linkedWorkflows() {
		String s = "var t = wf.items[1], m = wf.items[5].linkedWorkflows; [wf.items[4].linkedWorkflow.name, m[0].name,"
			+ " m[1], m.length, t.isActionCall, t.isStartWorkflowCall, t.linkedWorkflow && t.linkedWorkflow.name].join()";
		// With no module name or workflow id on the task item both flags are false and
		// linkedWorkflow is empty; of the sub-elements, w2 resolves to Other and r9 gives an empty
		// entry.
		assertEquals("Other,Other,,2,false,false,", run(s));
		task.scriptModuleName = "trim";
		task.workflowId = "w2";
		// Setting scriptModuleName makes isActionCall true, and workflowId makes
		// isStartWorkflowCall true and resolves Other.
		assertEquals("Other,Other,,2,true,true,Other", run(s));
		task.workflowId = "nope";
		// An id with no stored workflow makes linkedWorkflow throw.
		assertTrue(fails("wf.items[1].linkedWorkflow").contains("Cannot fetch linked workflow"));
	}

	@Test
	void usedActions() {
		assertEquals("trim,pad|true", run("var a = wf.items[1].usedActions;"
			+ " a.map(function(m) { return m.name; }).join() + '|' + (a[0] instanceof ScriptModule)"));
	}
}
