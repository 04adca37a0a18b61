// Stand-in support (no outside counterpart): the local stand-in users that the Facebook and Google sign-in
// stand-ins sign in, with the tokens they issued, so that the game server stand-in accepts only those;
// a test may make the next sign-in cancel or fail.
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInUsers {

    public enum Outcome { SUCCESS, CANCEL, FAIL }

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();
    /** issued token -> "kind|userId" */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static volatile Outcome next = Outcome.SUCCESS;

    private SignInUsers() {}

    /** Makes the next sign-in (or share) end this way; it applies once. */
    public static void setNextOutcome(Outcome outcome) {
        next = outcome;
    }

    /** The outcome of the sign-in now running; the setting goes back to success. */
    public static Outcome takeOutcome() {
        Outcome outcome = next;
        next = Outcome.SUCCESS;
        return outcome;
    }

    /** The id of this run's stand-in user of that service, made on first use. */
    public static String userId(String kind) {
        return USER_IDS.computeIfAbsent(kind, k -> String.valueOf(100000000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000000000L));
    }

    /** Makes the next sign-in of that service sign in a new stand-in user. */
    public static void newUser(String kind) {
        USER_IDS.remove(kind);
    }

    public static String email(String kind) {
        return "standin" + userId(kind) + "@" + kind + ".invalid";
    }

    /** Signs the stand-in user in: issues a new token for it. */
    public static String issueToken(String kind) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, kind + "|" + userId(kind));
        return token;
    }

    /** The user id a token was issued for by the sign-in stand-in of that service, or null. */
    public static String userOfToken(String kind, String token) {
        String entry = token == null ? null : TOKENS.get(token);
        return entry != null && entry.startsWith(kind + "|") ? entry.substring(kind.length() + 1) : null;
    }
}
