// Stand-in for the orchestration server's package helper (stubs/): finds the actions a script calls.
package ch.dunes.model.pkg;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageHelper {

    private static final Pattern ACTION_CALL =
        Pattern.compile("System\\.getModule\\(\\s*[\"']([\\w.]+)[\"']\\s*\\)\\s*\\.\\s*(\\w+)\\s*\\(");

    /** The elements found, each once. */
    public static class PackageCaching {

        private final Set<Object> elements = new LinkedHashSet<>();

        public void add(Object element) {
            elements.add(element);
        }

        public int size() {
            return elements.size();
        }

        public Collection<Object> getElements() {
            return elements;
        }
    }

    /** Adds each action of the server that the script calls as System.getModule("module").action(...). */
    public static void fillUsedScriptModulesInScript(PackageCaching cache, IVSOFactory factory, String script)
            throws InterruptedException {
        if (script == null || !(factory instanceof VSOFactoryClient)) {
            return;
        }
        Matcher m = ACTION_CALL.matcher(script);
        while (m.find()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            for (ScriptModule sm : ((VSOFactoryClient) factory).getAll(ScriptModule.class)) {
                if (m.group(1).equals(sm.getModule()) && m.group(2).equals(sm.getName())) {
                    cache.add(sm);
                }
            }
        }
    }
}
