/*
 * Checks how a web view, a version history item and query results appear to scripts run through
 * ExampleHost. Objects are stored on an in-memory client first, and tests compare script output
 * with the stored state, such as removal being refused until the view is disabled.
 */
package ch.dunes.scripting.jsmodel;

import static org.junit.jupiter.api.Assertions.*;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.example.ExampleHost;
import ch.dunes.util.UserToken;
import java.util.*;
import org.junit.jupiter.api.Test;

class WebViewTest {
    VSOFactoryClient server = new VSOFactoryClient(new UserToken("ann", "pw"), true);

    /**
     * Positional binding: the n-th argument becomes the variable named by the n-th letter from
     * 'a'.
     */
    Object run(String script, Object... in) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < in.length; i++) m.put(String.valueOf((char) ('a' + i)), in[i]);
        return ExampleHost.run(script, m, null);
    }

    /**
     * Returns what server.add gives back, so scripts act on the stored view; locked = true shows
     * up to scripts as activated = true.
     */
    WebView webView() {
        WebView w = new WebView();
        w.name = "wv"; w.description = "d"; w.urlFolder = "f"; w.version = "2.0.0"; w.locked = true;
        w.versionHistory.versionHistoryItems.add(new VersionHistoryItem("1.0.0", "first", new Date(), "bob"));
        return server.add(w);
    }

    @Test
    void properties() {
        assertEquals("wv|d|f|true|2.0.0|1|WebView : wv|1|first", run("[a.name, a.description, a.urlFolder, a.activated,"
            + " a.version, a.id, a.valueOf, a.versionHistoryItems.length, a.versionHistoryItems[0].comment].join('|')", webView()));
    }

    @Test
    void enableDisableRemove() {
        WebView w = webView();
        w.locked = false;
        // The view is enabled, so remove throws; the script catches the error and returns its
        // message.
        assertTrue(run("a.enable(); var m; try { a.remove() } catch (e) { m = e.message } m", w).toString()
            .contains("Unable to remove webView, disable it first"));
        // The refused remove leaves the view stored and still locked.
        assertTrue(server.getAll(WebView.class).get(0).locked);
        // disable clears locked, after which remove succeeds and the store is empty.
        run("a.disable(); if (a.activated) throw 'still enabled'; a.remove()", w);
        assertFalse(w.locked);
        assertTrue(server.getAll(WebView.class).isEmpty());
    }

    @Test
    void versionHistoryItem() {
        Date d = new Date(1234567890000L);
        assertEquals("c|true|1234567890000|1.2.3|bob", run("[a.comment, a.date instanceof Date, a.date.getTime(), a.version, a.user].join('|')",
            new VersionHistoryItem("1.2.3", "c", d, "bob")));
    }

    @Test
    void queryResult() {
        ResourceElement r = server.add(new ResourceElement());
        r.name = "r";
        // elements wraps each entry in its scripting type, totalCount and partial pass straight
        // through, and a result built with a null list gives null elements.
        assertEquals("[object ResourceElement]|r|[object WebView]|wv|9|true|true", run("var e = a.elements, s = Object.prototype.toString;"
            + " [s.call(e[0]), e[0].name, s.call(e[1]), e[1].name, a.totalCount, a.partial, b.elements == null].join('|')",
            new DunesQueryResult(List.of(r, webView()), 9, true), new DunesQueryResult(null, 0, false)));
    }
}
