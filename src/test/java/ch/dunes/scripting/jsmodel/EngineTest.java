/*
 * Tests defining and removing the model classes in a scope, the shared sealed type scope, mapper
 * registration and callbacks, and converting Java inputs to script values and results back to
 * Java. The first test enters a VcoContextFactory Context itself and exits it in finally; the
 * others run through ExampleHost.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.UserToken;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.*;

class EngineTest {
    /**
     * Logs each lifecycle callback so the test can check which ones Definitions makes and in what
     * order; it never wraps anything.
     */
    static class Recorder implements ScriptingMapper {
        final StringBuilder calls = new StringBuilder();
        public void loadMapper() { calls.append("load,"); }
        public void unloadMapper() { calls.append("unload,"); }
        public void defineInScope(Scriptable s) { calls.append("define,"); }
        public void undefineInScope(Scriptable s) { calls.append("undefine,"); }
        public void defineTypesInScope(Scriptable s) { calls.append("types,"); }
        public void defineSingletonsInScope(Scriptable s) { calls.append("singletons,"); }
        public Scriptable wrapObjectInScope(Scriptable s, Object o) { return null; }
    }

    private static Object eval(Context cx, Scriptable scope, String script) {
        return cx.evaluateString(scope, script, "t", 1, null);
    }

    private static Workflow workflow() {
        Workflow wf = new Workflow();
        wf.name = "deploy";
        return new VSOFactoryClient(new UserToken("u", "p"), false).add(wf);
    }

    @Test
    void definesModelTypesAndMappers() {
        Context cx = new VcoContextFactory().enterContext();
        Definitions defs = Definitions.getSharedDefinition();
        Recorder rec = new Recorder();
        PrintStream out = System.out;
        try {
            ScriptableObject scope = cx.initStandardObjects();
            Definitions.defineModelInScope(scope);
            assertEquals("b function", eval(cx, scope, "var p = new Properties(); p.put('a', 'b'); p.get('a') + ' ' + typeof Workflow"));
            // A class name the scope does not define gives null rather than an exception.
            assertNull(Definitions.createNewScriptableObject(scope, "NoSuchClass"));
            Definitions.undefineModelInScope(scope);
            assertEquals("undefined undefined", eval(cx, scope, "typeof Properties + ' ' + typeof Workflow"));

            // defineTypes answers the same sealed scope each time; a scope whose prototype is that
            // shared scope can still build model objects and test instanceof.
            Scriptable types = Definitions.defineTypes();
            assertSame(types, Definitions.defineTypes());
            assertTrue(((ScriptableObject)types).isSealed());
            ScriptableObject script = new NativeObject();
            script.setPrototype(types);
            assertEquals("b true", eval(cx, script, "var p = new Properties(); p.put('a', 'b'); p.get('a') + ' ' + (p instanceof Properties)"));

            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Adding the same mapper twice only prints a warning to System.out, captured here, and
            // leaves the list one longer than before.
            System.setOut(new PrintStream(buf, true));
            int size = defs.m_mappers.size();
            defs.addMapper(rec);
            defs.addMapper(rec);
            assertEquals(size + 1, defs.m_mappers.size());
            assertTrue(buf.toString().contains("Scripting mapper added twice"));
            Definitions.defineModelInScope(scope);
            Definitions.undefineModelInScope(scope);
            Definitions.defineSingletonsInScope(scope);
            defs.removeMapper(rec);
            defs.removeMapper(rec);
            // addMapper calls loadMapper once, the model define and undefine calls reach the
            // mapper's define and undefine but not its types callback, and only the first
            // removeMapper calls unloadMapper.
            assertEquals("load,define,undefine,singletons,unload,", rec.calls.toString());
            assertEquals(size, defs.m_mappers.size());
        } finally {
            System.setOut(out);
            // Removing again in finally keeps a failed assertion from leaving the recorder in the
            // shared definitions.
            defs.removeMapper(rec);
            Context.exit();
        }
    }

    @Test
    void wrapsJavaValues() {
        Map<String, Object> in = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(2000);
        StringBuilder sb = new StringBuilder("sb");
        Workflow wf = workflow();
        in.put("s", "str"); in.put("n", 5); in.put("b", true); in.put("d", new Date(1000)); in.put("c", cal);
        in.put("a", new Object[] { "x", new Date(3) });
        in.put("l", List.of('y', 7));
        in.put("q", new TreeSet<>(Set.of("e", "f")));
        in.put("m", new TreeMap<>(Map.of("k", "v", "t", List.of('z'))));
        in.put("it", List.of("g", "h").iterator());
        in.put("wf", wf); in.put("nul", TypeConverter.NULL_OBJECT); in.put("sb", sb);
        // Inputs are wrapped on entry: Dates and Calendars become JS Dates, arrays, lists and sets
        // become Arrays, a map becomes a plain script object rather than a java.util.Map, an
        // iterator becomes an Iterator, NULL_OBJECT becomes null, and other objects such as the
        // StringBuilder stay Java objects.
        Object[] r = (Object[])ExampleHost.run("var w = ''; while (it.hasNext()) w += it.next();"
                + "[[s, typeof n, n, b === true, sb.charAt(0), typeof sb.charAt(0), d instanceof Date, d.getTime(),"
                + " c instanceof Date, c.getTime(), a instanceof Array, a[0], a[1] instanceof Date,"
                + " l instanceof Array, l[0] === 'y', l[1], q instanceof Array, q.join('+'),"
                + " m instanceof java.util.Map, Object.keys(m).join('+'), m.k, m.t instanceof Array, m.t[0] === 'z',"
                + " it instanceof Iterator, w, wf instanceof Workflow, String(wf), wf.name, nul === null,"
                + " sb instanceof java.lang.StringBuilder].join(), wf, sb]", in, null);
        // A char returned by a Java method arrives as its code, 115 for 's', of type number; the
        // TreeSet keeps e before f.
        assertEquals("str,number,5,true,115,number,true,1000,true,2000,true,x,true,true,true,7,true,e+f,"
                + "false,k+t,v,true,true,true,gh,true,[object Workflow],deploy,true,true", r[0]);
        assertSame(wf, r[1]);
        assertSame(sb, r[2]);
        Context cx = new VcoContextFactory().enterContext();
        try {
            ScriptableObject scope = cx.initStandardObjects();
            // With the char type as static type the wrap factory answers the number 97, without
            // one the string "a".
            assertEquals(97, cx.getWrapFactory().wrap(cx, scope, 'a', Character.TYPE));
            assertEquals("a", cx.getWrapFactory().wrap(cx, scope, 'a', null));
            assertTrue(cx.getWrapFactory().wrap(cx, scope, sb, null) instanceof NativeJavaObject);
        } finally {
            Context.exit();
        }
    }

    @Test
    void convertsScriptValuesBack() {
        Workflow wf = workflow();
        // Back in Java a Date stays a Date, undefined becomes null, Properties and plain objects
        // become Hashtables with null stored as NULL_OBJECT, nested Arrays become Object arrays,
        // and a script URL becomes a java.net.URL.
        Object[] r = (Object[])ExampleHost.run("var p = new Properties(); p.put('k', 'v');"
                + "var u = new URL('http://relay.example.net/api/'); u.addParameter('q', 'a b');"
                + "[new Date(5), undefined, p, wf, ['x', [new Date(6)]], {a: null, b: 'c'}, u]", Map.of("wf", wf), null);
        assertEquals(new Date(5), r[0]);
        assertNull(r[1]);
        assertEquals(new java.util.Hashtable<>(Map.of("k", "v")), r[2]);
        assertSame(wf, r[3]);
        Object[] arr = (Object[])r[4];
        assertEquals("x", arr[0]);
        assertArrayEquals(new Object[] { new Date(6) }, (Object[])arr[1]);
        assertEquals(new java.util.Hashtable<>(Map.of("a", TypeConverter.NULL_OBJECT, "b", "c")), r[5]);
        assertEquals("http://relay.example.net/api/?q=a+b", ((java.net.URL)r[6]).toExternalForm());
        // An array or object that contains itself makes the conversion throw
        // IllegalArgumentException instead of recursing without end.
        for (String s : new String[] { "var a = [1]; a.push(a); a", "var o = {}; o.x = [o]; o" })
            assertThrows(IllegalArgumentException.class, () -> ExampleHost.run(s, null, null));
    }
}
