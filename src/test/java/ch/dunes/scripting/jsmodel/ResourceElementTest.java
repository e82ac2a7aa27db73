/*
 * Exercises the scripting view of a resource element by running short scripts through ExampleHost
 * against elements tied to an in-memory factory client. Each test builds an element with
 * element(), passes it in as a script variable, then checks the script's result and what the
 * client stored. Script setters are expected to save the element, so tests read server.getAll back
 * to confirm. File tests write into a JUnit temporary directory, and one test narrows the
 * allowed-directories system property and restores it afterwards.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.UserToken;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceElementTest {
    @TempDir Path dir;
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own client.
     */
    VSOFactoryClient server = new VSOFactoryClient(new UserToken("ann", "pw"), true);

    /**
     * Binds arguments to script variables by position, adding the index to the character 'a':
     * run(s, x, y) makes a = x and b = y. No execution context is passed.
     */
    Object run(String script, Object... in) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < in.length; i++) m.put(String.valueOf((char) ('a' + i)), in[i]);
        return ExampleHost.run(script, m, null);
    }

    /**
     * Runs a script that must throw and returns the RuntimeException's message so tests can match
     * parts of it with contains.
     */
    String fails(String script, Object... in) {
        return assertThrows(RuntimeException.class, () -> run(script, in)).getMessage();
    }

    /**
     * Builds an unsaved element named r.txt of type text/plain, tied to the test's client; null
     * content leaves the bytes null, which the setContentFrom tests use as an empty start.
     */
    ResourceElement element(String content) {
        ResourceElement e = new ResourceElement();
        e.name = "r.txt";
        e.mimeType = "text/plain";
        e.content.content = content == null ? null : content.getBytes();
        e.factory = server;
        return e;
    }

    @Test
    void propertiesAndSettersSave() {
        ResourceElement e = element("abc");
        e.version = "1.0.0"; e.contentSize = 3;
        e.resourceElementCategory = new ResourceElementCategory();
        e.resourceElementCategory.name = "cat";
        e.versionHistory.versionHistoryItems.add(new VersionHistoryItem("0.9", "c", new Date(), "bob"));
        // The script sets three properties and reads the rest back; the expected text shows the
        // set values come back and that the one-item history exposes its version 0.9.
        assertEquals("n|d|text/html|1.0.0|3|1|0.9|cat", run("a.name = 'n'; a.description = 'd'; a.mimeType = 'text/html';"
            + "var h = a.versionHistoryItems; [a.name, a.description, a.mimeType, a.version, a.contentSize, h.length,"
            + " h[0].version, a.getResourceElementCategory().name].join('|')", e));
        // The only stored element is the one the setters saved, so index 0 is it, and all three
        // setter values must have reached the client.
        ResourceElement saved = server.getAll(ResourceElement.class).get(0);
        assertEquals(List.of("n", "d", "text/html"), List.of(saved.name, saved.description, saved.mimeType));
    }

    @Test
    void writeContentToFile() throws Exception {
        Path f = dir.resolve("x/y/out.txt");
        // The x/y directories do not exist yet, so passing shows the write creates missing parent
        // directories.
        run("a.writeContentToFile(b)", element("hello"), f.toString());
        assertEquals("hello", Files.readString(f));
    }

    @Test
    void contentAsMimeAttachment() {
        MimeAttachment m = (MimeAttachment) run("a.getContentAsMimeAttachment()", element("hi"));
        assertEquals(List.of("r.txt", "text/plain", "hi"), List.of(m.name, m.mimeType, new String(m.content)));
    }

    @Test
    void setContentFromFile() throws Exception {
        // The content "<p>" is 3 bytes long, which is where the expected contentSize 3 comes from.
        Path f = Files.writeString(dir.resolve("in.html"), "<p>");
        ResourceElement e = element(null), g = element(null);
        // e takes its MIME type from the file, while g passes 'text/x', which is used instead.
        run("a.setContentFromFile(c); b.setContentFromFile(c, 'text/x')", e, g, f.toString());
        // Both elements are saved, in call order.
        assertEquals(List.of(e, g), server.getAll(ResourceElement.class));
        assertEquals("text/html|text/x|<p>|3", e.mimeType + "|" + g.mimeType + "|" + new String(e.content.content) + "|" + e.contentSize);
    }

    @Test
    void setContentFromMimeAttachment() {
        ResourceElement e = element(null);
        // a takes name, type and content from b's attachment; "data" is 4 bytes, giving
        // contentSize 4.
        run("a.setContentFromMimeAttachment(b.getContentAsMimeAttachment())", e, element("data"));
        assertSame(e, server.getAll(ResourceElement.class).get(0));
        assertEquals("text/plain|data|4", e.mimeType + "|" + new String(e.content.content) + "|" + e.contentSize);
        // A plain string in place of an attachment is rejected with a message naming the
        // parameter.
        assertTrue(fails("a.setContentFromMimeAttachment('x')", e).contains("Parameter 'mimeAttachment' is not a MimeAttachment"));
    }

    @Test
    void fileAccessOutsideAllowedDirsIsDenied() throws Exception {
        // The old value is kept so the finally block can put it back and other tests see the
        // property unchanged.
        String key = "ch.dunes.file-access.allowed-dirs", old = System.getProperty(key);
        // Only dir/ok is allowed, so both the output under dir/no and the input directly in dir
        // fall outside it.
        System.setProperty(key, dir.resolve("ok").toString());
        try {
            String out = dir.resolve("no/out.txt").toString(), in = Files.writeString(dir.resolve("in.txt"), "z").toString();
            String m = fails("a.writeContentToFile(b)", element("z"), out);
            // The permission text is wrapped inside the operation's message, so both parts are
            // checked; m as the assertion message shows the real text on failure.
            assertTrue(m.contains("Cannot write content to file") && m.contains("Permission denied on file '" + out + "' , write not allowed"), m);
            m = fails("a.setContentFromFile(b)", element("z"), in);
            assertTrue(m.contains("Cannot set content from file") && m.contains("Permission denied on file '" + in + "' , read not allowed"), m);
        } finally {
            // An absent value is cleared, since setProperty does not accept null.
            if (old == null) System.clearProperty(key); else System.setProperty(key, old);
        }
    }
}
