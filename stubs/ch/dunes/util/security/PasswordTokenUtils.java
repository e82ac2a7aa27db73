// Stand-in for the orchestration server's platform class (stubs/): a password stand-in for token-based users.
package ch.dunes.util.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PasswordTokenUtils {

    private PasswordTokenUtils() {
    }

    /** A one-string token built from the session id, used where a password is expected. */
    public static String prepare(String sessionId) {
        String raw = "session:" + sessionId;
        return Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }
}
