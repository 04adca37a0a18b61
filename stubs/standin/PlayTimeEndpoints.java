// Stand-in support for standin.GameServer: the play-time endpoint that the channel SDK asks every minute
// (PlatformState.remainTime, TALTEVELConfig.REMAINTIME). It answers from the account's age, the minutes played
// since the account's session began and the clock: a minor may play ALLOWANCE_MINUTES a session, and not in the
// forbidden period from 22:00 to 08:00.
package standin;

import org.json.JSONObject;

import java.time.LocalTime;
import java.util.Map;

final class PlayTimeEndpoints {
    private static final String PATH = "/overseaPassport/remainTime.do";
    private static final int ADULT_AGE = 18;
    private static final int ALLOWANCE_MINUTES = 90;
    private static final int FORBIDDEN_FROM_HOUR = 22;
    private static final int FORBIDDEN_UNTIL_HOUR = 8;
    /** minor in the forbidden period */
    private static final int FORBIDDEN = -12000;
    /** minor's allowance used up */
    private static final int USED_UP = -12001;

    private final Accounts accounts;

    private PlayTimeEndpoints(GameServer server) {
        this.accounts = server.accounts;
    }

    static void register(GameServer server) {
        server.endpoint(PATH, new PlayTimeEndpoints(server)::remainTime);
    }

    private Object remainTime(Map<String, String> form) throws Exception {
        Accounts.Account account = accounts.byName(form.get("passportName"));
        if (account == null || account.playingSince == 0) {
            return GameServer.result(-1201);
        }
        int played = (int) ((System.currentTimeMillis() - account.playingSince) / 60000);
        int hour = LocalTime.now().getHour();
        boolean forbidden = hour >= FORBIDDEN_FROM_HOUR || hour < FORBIDDEN_UNTIL_HOUR;
        int left = Math.max(0, ALLOWANCE_MINUTES - played);
        int code = 1;
        if (account.age < ADULT_AGE) {
            code = forbidden ? FORBIDDEN : left == 0 ? USED_UP : 1;
        }
        return new JSONObject().put("age", account.age).put("isForbiddenTime", forbidden ? "1" : "0")
                .put("code", code).put("time", left);
    }
}
