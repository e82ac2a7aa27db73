/*
 * Tests the Properties and URL script classes: map operations, loading properties from text,
 * paths, file and jar URIs, File and URL objects, the read restriction set by a system property,
 * URL building, HTTP requests to a local server, file URLs and host checks.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.scripting.example.ExampleHost;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesAndUrlTest {
    /**
     * onlyAllowed limits file reads to a new subdirectory through this property and restores its
     * earlier value afterwards, clearing it if it had none.
     */
    static final String DIRS = "ch.dunes.file-access.allowed-dirs";
    @TempDir Path tmp;

    static Object run(String script, Map<String, Object> in) {
        return ExampleHost.run(script, in, null);
    }

    static String denied(File f) {
        return "Permission denied on file '" + f.getAbsolutePath() + "' , read not allowed";
    }

    String onlyAllowed(String sub, String script, Map<String, Object> in) throws Exception {
        String old = System.getProperty(DIRS);
        System.setProperty(DIRS, Files.createDirectory(tmp.resolve(sub)).toString());
        try {
            return (String) run(script, in);
        } finally {
            if (old == null) System.clearProperty(DIRS); else System.setProperty(DIRS, old);
        }
    }

    @Test
    void propertiesPutGetRemoveKeys() {
        Properties in = new Properties();
        in.put("d", new Date(1000));
        // A Date stored in the Java input comes out as a JS Date; remove answers the removed value
        // and keys lists what remains, so the converted p holds only d.
        Object[] r = (Object[]) run("var p = new Properties(); p.put('a', 'x'); p.put('d', inp.get('d'));"
                + "var d = inp.get('d'); [d instanceof Date, d.getTime(), p.remove('a'), p.get('a'), p.keys.join(), p]",
                Map.of("inp", in));
        assertEquals(Arrays.asList(true, 1000.0, "x", null, "d"), Arrays.asList(r).subList(0, 5));
        assertEquals(new Hashtable<>(Map.of("d", new Date(1000))), r[5]);
    }

    @Test
    void propertiesLoad() throws Exception {
        File f = Files.writeString(tmp.resolve("a.properties"), "k=v").toFile();
        File jar = tmp.resolve("a.jar").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar))) {
            z.putNextEntry(new ZipEntry("a.properties"));
            z.write("k=j".getBytes());
        }
        Map<String, Object> in = Map.of("path", f.getPath(), "uri", f.toURI().toString(), "jar", "jar:" + jar.toURI() + "!/a.properties",
                "up", tmp.toUri() + "ok/%2e%2e/a.properties");
        // load takes property text itself, a path, a file URI, a URL, a File, or a jar URI naming
        // an entry; the file holds k=v and the jar entry k=j.
        assertEquals("d,v,v,v,v,j,j", run("function l(x) { var p = new Properties(); p.load(x); return p.get('k'); }"
                + "[l('k=d'), l(path), l(uri), l(new URL(uri)), l(new File(path)), l(jar), l(new URL(jar))].join()", in));
        String d = denied(f), j = denied(jar);
        // With reads allowed only under ok, each source outside it is refused with its file's
        // absolute path, the jar file for jar sources; a URL whose %2e%2e segment climbs out of ok
        // is refused as well, and a number is rejected as a parameter.
        assertEquals(String.join("|", d, d, d, d, j, j, denied(new File(tmp + "/ok/../a.properties")), "Invalide parameter"),
                onlyAllowed("ok", "var out = [];"
                + "[path, uri, new URL(uri), new File(path), jar, new URL(jar), new URL(up), 5].forEach(function(x) {"
                + " try { new Properties().load(x); out.push('read') } catch (e) { out.push(e.message) } }); out.join('|')", in));
    }

    @Test
    void urlProperties() {
        // addPath encodes the space as +, addParameter encodes the space, & and é as +, %26 and
        // %E9, and URL without argument gives the local host root.
        assertEquals("http://h:8080/a/b+c?q=x+y%26z&n=%E9|d=1|PUT|text/plain|Malformed URL|http://localhost/",
                run("var u = new URL('http://h:8080/a/'); u.addPath('b c'); u.addParameter('q', 'x y&z');"
                        + "u.addParameter('n', '\u00e9'); u.datas = 'd=1'; u.requestType = 'PUT'; u.contentType = 'text/plain';"
                        + "var m; try { new URL('bad') } catch (e) { m = e.message }"
                        + "[u.url, u.datas, u.requestType, u.contentType, m, new URL().url].join('|')", null));
    }

    @Test
    void urlRequests() throws Exception {
        // Port 0 lets the system pick a free port; the handler logs method, Content-Type and body,
        // and answers "got " plus the body, with status 500 for /fail.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> seen = new Vector<>();
        s.createContext("/", x -> {
            String b = new String(x.getRequestBody().readAllBytes());
            seen.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " " + b);
            byte[] a = ("got " + b).getBytes();
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/fail") ? 500 : 200, a.length);
            x.getResponseBody().write(a);
            x.close();
        });
        s.start();
        try {
            String base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            // getContent sends a GET, postContent sends its body with the chosen request type and
            // content type, post sends datas and stores the answer in result; answers gain a
            // trailing newline, and a 500 is reported as "HTTP GET error : " plus the I/O message.
            assertEquals("got \n|got p=1\n|got p=1\n|got d=2\n|HTTP GET error : Server returned HTTP response code: 500 for URL: "
                    + base + "fail", run("var u = new URL(base + 'r'); var a = u.getContent();"
                    + "u.contentType = 'text/plain'; u.requestType = 'PUT'; var b = u.postContent('p=1');"
                    + "var v = new URL(base); v.requestType = 'POST'; v.datas = 'd=2'; v.post();"
                    + "var m; try { new URL(base + 'fail').getContent() } catch (e) { m = e.message }"
                    + "[a, b, u.result, v.result, m].join('|')", Map.of("base", base)));
            // Requests without a set content type go out as form-urlencoded.
            String form = "application/x-www-form-urlencoded";
            assertEquals(List.of("GET " + form + " ", "PUT text/plain p=1", "POST " + form + " d=2", "GET " + form + " "), seen);
        } finally {
            s.stop(0);
        }
    }

    @Test
    void urlFileContent() throws Exception {
        File f = Files.writeString(tmp.resolve("c.txt"), "a\nb").toFile();
        Map<String, Object> in = Map.of("uri", f.toURI().toString());
        // A file URL's content comes back with each line ended by a newline, so "a\nb" gains one
        // at the end.
        assertEquals("a\nb\n", run("new URL(uri).getContent()", in));
        // getContent and post both apply the read restriction to file URLs; call keeps u as this.
        assertEquals(denied(f) + "|" + denied(f), onlyAllowed("ok", "var u = new URL(uri), out = [];"
                + "[u.getContent, u.post].forEach(function(g) { try { g.call(u) } catch (e) { out.push(e.message) } }); out.join('|')", in));
    }

    @Test
    void urlHostChecks() {
        // Each group is one validator over the same 11 hosts, 1 for valid; each result must agree
        // with a full-match RegExp built from the paired pattern string, so 'a-b.c1' is a valid
        // hostname and '-bad.com' is not. escapeHost brackets IPv6 only; unescapeHost strips the
        // brackets.
        assertEquals("11000000000 11010110000 00010110000 00010000000 00000110000 [::1]1.2.3.4::1", run(
                "var U = URL.prototype, hosts = ['example.com', 'a-b.c1', '-bad.com', '1.2.3.4', '256.1.1.1', '::1',"
                + " 'fe80::1:2', '1::2::3', 'host_x', '123', ''];"
                + "[[U.isValidHostname, U.getHostnamePatternStr()], [U.isValidHostnameOrIPAddress, U.getHostnameOrIPPatternStr()],"
                + " [U.isValidIPAddress, U.getIPAddressPatternStr()], [U.isValidIPv4Address, U.getIPv4AddressPatternStr()],"
                + " [new URL('http://x/').isValidIPv6Address, U.getIPv6AddressPatternStr()]].map(function(c) {"
                + " var re = new RegExp('^(?:' + c[1] + ')$');"
                + " return hosts.map(function(h) { var v = c[0](h); if (v != re.test(h)) throw 'pattern ' + h; return v ? 1 : 0; }).join('');"
                + "}).join(' ') + ' ' + U.escapeHost('::1') + U.escapeHost('1.2.3.4') + U.unescapeHost('[::1]')", null));
    }
}
