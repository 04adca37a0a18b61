// Stand-in support for standin.GameServer: the account endpoints the account SDK posts to
// (com.taldatec.abroad.config.Contants), answered from the accounts the server keeps.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class AccountEndpoints {
    private static final String PATH = "/overseaPassport/";

    private final GameServer server;
    private final Accounts accounts;

    private AccountEndpoints(GameServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    static void register(GameServer server) {
        AccountEndpoints endpoints = new AccountEndpoints(server);
        server.endpoint(PATH + "registerUser.do", endpoints::register);
        server.endpoint(PATH + "login.do", endpoints::login);
        server.endpoint(PATH + "sendVerificationCode.do", endpoints::sendCode);
        server.endpoint(PATH + "validateVerificationCode.do", endpoints::validateCode);
        server.endpoint(PATH + "resetPasswordByVerificationCode.do", endpoints::resetPassword);
        server.endpoint(PATH + "updatePassportPwd.do", endpoints::updatePassword);
        server.endpoint(PATH + "bindPassportName.do", endpoints::bindEmail);
        server.endpoint(PATH + "bindFacebookSEA.do", endpoints::bindThird);
        server.endpoint("/spirit/token", endpoints::spiritToken);
    }

    private Object register(Map<String, String> form) throws Exception {
        String gameId = form.get("gameId");
        if (!server.keyMatches(form, gameId)) {
            return GameServer.result(-101);
        }
        String type = form.get("type");
        Accounts.Account account;
        switch (type == null ? "" : type) {
            case "2": {
                String deviceId = form.get("id");
                account = accounts.guestOfDevice(deviceId);
                if (account == null) {
                    account = accounts.add("guest" + server.newCode() + server.newCode(), server.newSecret(), "2", "", deviceId);
                }
                break;
            }
            case "7": {
                String email = form.get("passportName");
                if (!GameServer.isEmail(email)) {
                    return GameServer.result(-102);
                }
                if (accounts.byName(email) != null) {
                    return GameServer.result(-1407).put("thirdInfo", new JSONObject().put("passportName", email));
                }
                account = accounts.add(email, server.decrypt(form.get("password")), "7", "", null);
                break;
            }
            case "11":
            case "10": {
                String userId = thirdUser(type, form.get("token"));
                if (userId == null) {
                    return GameServer.result(-1406);
                }
                account = accounts.byName(thirdName(type, userId));
                if (account == null) {
                    account = accounts.add(thirdName(type, userId), server.decrypt(form.get("password")), type, userId, null);
                }
                break;
            }
            default:
                return GameServer.result(-100);
        }
        return accountReply(account);
    }

    private Object login(Map<String, String> form) throws Exception {
        String name = form.get("passportName");
        if (!server.keyMatches(form, name)) {
            return GameServer.result(-101);
        }
        Accounts.Account account = accounts.byName(name);
        if (account == null || !account.type.equals(form.get("type"))) {
            return GameServer.result(-1201);
        }
        if (!account.password.equals(server.decrypt(form.get("password")))) {
            return GameServer.result(-1402);
        }
        account.playingSince = System.currentTimeMillis();
        return GameServer.result(1).put("data", accounts.newSession(account, server.newSecret())).put("thirdInfo", account.thirdUid);
    }

    private Object sendCode(Map<String, String> form) throws Exception {
        String name = form.get("passportName");
        if (!server.keyMatches(form, name)) {
            return GameServer.result(-101);
        }
        Accounts.Account account = accounts.byName(name);
        if (account == null || !"7".equals(account.type)) {
            return GameServer.result(-1201);
        }
        Accounts.Code last = accounts.codeOf(name);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < GameServer.CODE_RESEND_MILLIS) {
            return GameServer.result(-110);
        }
        accounts.putCode(name, new Accounts.Code(server.newCode(), now));
        return GameServer.result(1);
    }

    private Object validateCode(Map<String, String> form) throws Exception {
        String name = form.get("passportName");
        if (!server.keyMatches(form, name)) {
            return GameServer.result(-101);
        }
        return GameServer.result(checkCode(name, form.get("verificationCode")));
    }

    private Object resetPassword(Map<String, String> form) throws Exception {
        String name = form.get("passportName");
        if (!server.keyMatches(form, name)) {
            return GameServer.result(-101);
        }
        int check = checkCode(name, form.get("verificationCode"));
        if (check != 1) {
            return GameServer.result(check);
        }
        Accounts.Account account = accounts.byName(name);
        if (account == null) {
            return GameServer.result(-200);
        }
        account.password = server.decrypt(form.get("newPassword"));
        accounts.useCode(name);
        return GameServer.result(1);
    }

    private Object updatePassword(Map<String, String> form) throws Exception {
        String name = form.get("passportName");
        if (!server.keyMatches(form, name)) {
            return GameServer.result(-101);
        }
        Accounts.Account account = accounts.byName(name);
        if (account == null) {
            return GameServer.result(0);
        }
        if (!account.password.equals(server.decrypt(form.get("oldPassword")))) {
            return GameServer.result(-1402);
        }
        account.password = server.decrypt(form.get("newPassword"));
        return GameServer.result(1);
    }

    private Object bindEmail(Map<String, String> form) throws Exception {
        String guestName = form.get("oldPassport");
        if (!server.keyMatches(form, guestName)) {
            return GameServer.result(-101);
        }
        Accounts.Account guest = accounts.byName(guestName);
        if (guest == null || !"2".equals(guest.type)) {
            return GameServer.result(-1402);
        }
        String email = form.get("newPassport");
        if (!GameServer.isEmail(email)) {
            return GameServer.result(-102);
        }
        if (accounts.byName(email) != null) {
            return GameServer.result(-1407).put("thirdInfo", new JSONObject().put("passportName", email));
        }
        accounts.convert(guest, email, server.decrypt(form.get("password")), "7", "");
        return GameServer.result(1);
    }

    private Object bindThird(Map<String, String> form) throws Exception {
        String guestName = form.get("oldPassport");
        if (!server.keyMatches(form, guestName)) {
            return GameServer.result(-101);
        }
        Accounts.Account guest = accounts.byName(guestName);
        if (guest == null || !"2".equals(guest.type)) {
            return GameServer.result(-1402);
        }
        String type = form.get("type");
        String userId = thirdUser(type, form.get("token"));
        String kind = "11".equals(type) ? SignInUsers.FACEBOOK : SignInUsers.GOOGLE;
        String expectedName = "11".equals(type) ? form.get("token") : SignInUsers.email(kind);
        if (userId == null || !expectedName.equals(form.get("thirdName"))) {
            return GameServer.result(-1406);
        }
        if (accounts.byName(thirdName(type, userId)) != null) {
            return GameServer.result(-1112);
        }
        accounts.convert(guest, thirdName(type, userId), GameServer.THIRD_PASSWORD, type, userId);
        return accountReply(guest);
    }

    private Object spiritToken(Map<String, String> form) throws Exception {
        Accounts.Account account = accounts.byName(form.get("passportId"));
        if (account == null) {
            return GameServer.result(-1201);
        }
        return GameServer.result(1).put("data", accounts.newSession(account, server.newSecret()));
    }

    /** 1 when the code is the one last sent to this account and still valid, else the server's code. */
    private int checkCode(String name, String value) {
        Accounts.Code code = accounts.codeOf(name);
        if (code == null) {
            return -107;
        }
        if (!code.value.equals(value)) {
            return -109;
        }
        if (System.currentTimeMillis() - code.sentAt > GameServer.CODE_VALID_MILLIS) {
            return -108;
        }
        return 1;
    }

    /** The stand-in user a Facebook ("11") or Google ("10") token was issued for, or null. */
    private static String thirdUser(String type, String token) {
        if ("11".equals(type)) {
            return SignInUsers.userOfToken(SignInUsers.FACEBOOK, token);
        }
        return "10".equals(type) ? SignInUsers.userOfToken(SignInUsers.GOOGLE, token) : null;
    }

    private static String thirdName(String type, String userId) {
        return ("11".equals(type) ? "fb_" : "gg_") + userId;
    }

    /** The reply of a registration or third-party binding: the account, no session (the app logs in next). */
    private static JSONObject accountReply(Accounts.Account account) throws JSONException {
        String password = "2".equals(account.type)
                ? Base64.getEncoder().encodeToString(account.password.getBytes(StandardCharsets.UTF_8)) : "";
        JSONObject info = new JSONObject().put("passportName", account.passportName).put("password", password)
                .put("thirdUid", account.thirdUid);
        return GameServer.result(1).put("data", new JSONObject().put("info", info).put("token", "").put("type", account.type));
    }
}
