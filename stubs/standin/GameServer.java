// Stand-in for the game's account and pay server (it can't be had here): an HTTP server in this process on
// 127.0.0.1 and a free port. It keeps its accounts in memory and answers from them; start() points the app at
// it through com.taldatec.http.Config.HOSTNAME (the lk_abroad.cfg URLs are paths on that host).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.http.Config;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class GameServer {

    /** One endpoint: the form fields of a POST in, the reply body out. */
    public interface Endpoint {
        Object answer(Map<String, String> form) throws Exception;
    }

    /** Private half of the test key pair whose public half is platform.public.key in assets/lk_abroad.cfg. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMCORTUDBx6kHYcIIBeikIxv6WL3VDk1xqCROTz61xvTqs3tXiQDETCrxW65WFML9zhCMu/Q5Gj190BfP6JPoxUx9p4n1eVWHzt3aU8EuTgCMiOgOfM1J+M2X8fXgKfjndVy+Kp0YrVmvEGowmtR30//KMkAJ5RgsYWlVNUm06XfAgMBAAECgYB84EdVt974KirUFZrqeQ0RZsqO2iOO7qcgHs5mE69JZp5Q6m2xISQW0m85/Y2gXhQ4MgZirLBUuZ9d6eeU1dzGk52xgg0ianrtqPyt0+AAqPHw+mmpvKtR1W/eJyo7rUQi2hrp7k2Ea3wvToBCbk0AXLnOHMEurpcusNw/kVkSoQJBAOvbozmLgsRnhhZV5DnuPYtRbpN+jdeEZ3Mw8CbuTlP5lnU/7v8KAdL1vYSoGx8WIounGr4ZBtyDGW8jd2Z6wWkCQQDQ//QBcMxpeWc42b7lve3GEVn2zbSqc+WTAsdooLEwt2MhDi2E8B8cOPDnmIr4R4qPZ71TJ7J9BstIR/BSzfwHAkA4+h48UI+OktO5oZY4yGzlsw5bYz8wyTOUiEX7oaYaczj9qiw6QFigde0KlvG2WMqPoha7xZ/6tVD3oEG/5/fBAkBrKHCxNGZ6RdbY3Tv1i3YYMdlQo5PYOWgiAjC/wnRXKA/ZaO2J1Zv92mwaMqo+NmAiuuvlcNshI5Si0M+1hQuNAkEAxfN/pZD0ZWZ5Z96Ez+pviWl8wxvlj3Ea9O5Py8oYqGIEj3ddV7lI0ytNtI5+2ywtxLD7SO7S9rWzFwtHaCoUvw==";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    static final long CODE_RESEND_MILLIS = 60 * 1000L;
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;
    static final String THIRD_PASSWORD = "taldatec";

    private static GameServer running;

    private final HttpServer http;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    final Accounts accounts = new Accounts();

    private GameServer() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AccountEndpoints.register(this);
        PayEndpoints.register(this);
        PlayTimeEndpoints.register(this);
        http.start();
    }

    /** Starts the server (once per process) and points the app's HTTP layer at it. */
    public static synchronized GameServer start() throws Exception {
        if (running == null) {
            running = new GameServer();
        }
        Config.HOSTNAME = running.hostAndPort();
        return running;
    }

    public String hostAndPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds an endpoint: a POST to this path answers with the endpoint's reply (JSON or a bare value). */
    public void endpoint(String path, final Endpoint endpoint) {
        http.createContext(path, exchange -> answer(exchange, endpoint));
    }

    /** The last verification code sent to this account, as the player would read it in the mail. */
    public String verificationCode(String passportName) {
        return accounts.code(passportName);
    }

    /** The verification code mailed last, to whichever account, as the player would read it in the mail. */
    public String lastVerificationCode() {
        return accounts.lastCode();
    }

    /** Lets the code last sent to this account run out, as if the player came back to it much later. */
    public void expireVerificationCode(String passportName) {
        accounts.backdateCode(passportName, CODE_VALID_MILLIS + CODE_RESEND_MILLIS);
    }

    /** Sets the age the server knows for this account, as its identity check would. */
    public void setAge(String passportName, int age) {
        accounts.byName(passportName).age = age;
    }

    /** Moves the start of this account's session back, as if the player had been playing that much longer. */
    public void backdateSession(String passportName, long minutes) {
        accounts.byName(passportName).playingSince -= minutes * 60 * 1000L;
    }

    /** The account name that a session token (the one login.do answered) belongs to, or null. */
    public String sessionOwner(String token) {
        return accounts.sessionOwner(token);
    }

    private void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        Object reply;
        try {
            reply = endpoint.answer(form(exchange));
        } catch (Exception e) {
            reply = "{\"result\":-200}";
        }
        byte[] body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Undoes the app's RSAUtil.encryptByPublicKeyForSpilt: Base64, then RSA blocks of the key size. */
    String decrypt(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64 == null ? "" : base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = (((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Whether the form's key is the encrypted text that the app sends for this value. */
    boolean keyMatches(Map<String, String> form, String expected) {
        try {
            return expected != null && expected.equals(decrypt(form.get("key")));
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static JSONObject result(int code) throws org.json.JSONException {
        return new JSONObject().put("result", code);
    }
}
