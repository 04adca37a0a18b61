// Stand-in support for standin.GameServer: the accounts, sessions and verification codes it keeps in memory.
package standin;

import java.util.HashMap;
import java.util.Map;

final class Accounts {

    /** type as the app sends it: "2" guest, "7" email, "11" Facebook, "10" Google */
    static final class Account {
        String passportName;
        String password;
        String type;
        String thirdUid = "";
        /** as the server knows it; an adult until told otherwise */
        int age = 18;
        /** when its latest sign-in to the game began the play session; 0: none yet */
        long playingSince;
    }

    static final class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> guestByDevice = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private String lastCode;

    synchronized Account byName(String passportName) {
        return passportName == null ? null : byName.get(passportName);
    }

    synchronized Account guestOfDevice(String deviceId) {
        return guestByDevice.get(deviceId);
    }

    synchronized Account add(String passportName, String password, String type, String thirdUid, String deviceId) {
        Account account = new Account();
        account.passportName = passportName;
        account.password = password;
        account.type = type;
        account.thirdUid = thirdUid;
        byName.put(passportName, account);
        if (deviceId != null) {
            guestByDevice.put(deviceId, account);
        }
        return account;
    }

    /** A guest becomes another kind of account under a new name. */
    synchronized void convert(Account guest, String passportName, String password, String type, String thirdUid) {
        byName.remove(guest.passportName);
        guestByDevice.values().remove(guest);
        guest.passportName = passportName;
        guest.password = password;
        guest.type = type;
        guest.thirdUid = thirdUid;
        byName.put(passportName, guest);
    }

    synchronized String newSession(Account account, String token) {
        sessions.put(token, account.passportName);
        return token;
    }

    synchronized String sessionOwner(String token) {
        return sessions.get(token);
    }

    synchronized void putCode(String passportName, Code code) {
        codes.put(passportName, code);
        lastCode = code.value;
    }

    synchronized String lastCode() {
        return lastCode;
    }

    synchronized Code codeOf(String passportName) {
        return codes.get(passportName);
    }

    synchronized void backdateCode(String passportName, long millis) {
        Code code = codes.get(passportName);
        if (code != null) {
            codes.put(passportName, new Code(code.value, code.sentAt - millis));
        }
    }

    synchronized void useCode(String passportName) {
        codes.remove(passportName);
    }

    synchronized String code(String passportName) {
        Code code = codes.get(passportName);
        return code == null ? null : code.value;
    }
}
