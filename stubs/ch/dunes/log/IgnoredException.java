// Stand-in for the orchestration server's platform class (stubs/): records an exception that is let go.
package ch.dunes.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IgnoredException {

    private static final Logger log = LoggerFactory.getLogger(IgnoredException.class);

    private IgnoredException() {
    }

    public static void ignore(Throwable t) {
        log.debug("Ignored exception", t);
    }
}
