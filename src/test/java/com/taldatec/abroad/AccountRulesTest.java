/*
 * Checks, without the game server, the rules the account flows lean on. The login and registration
 * forms refuse bad input with a toast before anything is sent. The local store orders saved
 * accounts by last login and keeps guests apart from email accounts. Failed HTTP requests reach
 * the listener with the parser error code. The form tests open the real login screen and read each
 * toast right after a click. The store test writes rows directly. The HTTP tests aim a request at
 * a local port and wait on a latch for the listener.
 */
package com.taldatec.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.game.platform.Platform;
import com.taldatec.abroad.account.EmailRegistFragment;
import com.taldatec.abroad.account.LKAccountActivity;
import com.taldatec.abroad.account.LKUserLoginFragment;
import com.taldatec.abroad.account.LoginMainFragment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.http.Config;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on that need no server: the form checks, the local store, HTTP failures. */
public class AccountRulesTest extends AccountTestBase {

    private LKUserLoginFragment openLoginForm() {
        Platform.login();
        LKAccountActivity screen = openStarted(game, LKAccountActivity.class);
        // with no saved account the login opens on the chooser
        LoginMainFragment chooser = waitForFragment(screen, LoginMainFragment.class);
        // All four sign-in choices must be visible. The button tag is the assertion message, so a
        // failure names the button.
        for (String button : new String[]{"lksea_main_account_login", "lksea_main_facebook", "lksea_main_google", "lksea_main_guest"}) {
            assertEquals(button, android.view.View.VISIBLE, tagged(chooser, button).getVisibility());
        }
        click(chooser, "lksea_main_account_login");
        return waitForFragment(screen, LKUserLoginFragment.class);
    }

    private String toastAfterClick(androidx.fragment.app.Fragment form, String button) {
        ShadowToast.reset();
        click(form, button);
        // The toast is reset first, so a click that shows none throws a NullPointerException here
        // instead of returning an old message.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void loginFormRejectsEmptyBadEmailAndBadPasswordBeforeAnyRequest() {
        LKUserLoginFragment form = openLoginForm();
        // Empty fields are caught first. Then "not-an-email" fails the email check, and then "abc"
        // fails the password check once the email is valid.
        assertEquals(game.getString(R("lksea_account_pwd_not_empty")), toastAfterClick(form, "lksea_enter_game"));
        type(form, "lksea_account", "not-an-email");
        type(form, "lksea_pwd", "secret12");
        assertEquals(game.getString(R("lksea_email_incorrect")), toastAfterClick(form, "lksea_enter_game"));
        type(form, "lksea_account", "player@example.com");
        type(form, "lksea_pwd", "abc");
        assertEquals(game.getString(R("lksea_pwd_incorrect")), toastAfterClick(form, "lksea_enter_game"));
        // No report reached the game, so none of these clicks led to a login or a failure report.
        assertTrue(reported.isEmpty());
    }

    @Test
    public void registerFormNeedsTheTermsTickAndTwoEqualPasswords() {
        LKUserLoginFragment login = openLoginForm();
        click(login, "lksea_quick_register");
        EmailRegistFragment form = waitForFragment((LKAccountActivity) login.getActivity(), EmailRegistFragment.class);
        type(form, "lksea_register_account", "player@example.com");
        type(form, "lksea_register_password", "secret12");
        type(form, "lksea_register_password_again", "secret13");
        // With the terms unticked, the tick is asked for even though the passwords differ.
        assertEquals(game.getString(R("lksea_agree_clause")), toastAfterClick(form, "lksea_register_confirm"));
        click(form, "lksea_register_checked");
        assertEquals(game.getString(R("lksea_password_not_match")), toastAfterClick(form, "lksea_register_confirm"));
        type(form, "lksea_register_password", "short");
        // "short" still differs from "secret13", yet the format message is shown, so the format
        // check runs before the match check.
        assertEquals(game.getString(R("lksea_format_error")), toastAfterClick(form, "lksea_register_confirm"));
        assertTrue(reported.isEmpty());
    }

    @Test
    public void localStoreKeepsAccountsNewestFirstAndListsOnlyEmailAccounts() {
        DBUtil store = DBUtil.getInstance();
        assertNull(store.queryLastTimeUser());
        store.saveUser(user("guest1", 1, 100));
        store.saveUser(user("a@example.com", 0, 200));
        store.saveUser(user("b@example.com", 0, 300));
        // queryLastTimeUser picks the row with the highest last-login time, 300 here.
        assertEquals("b@example.com", store.queryLastTimeUser().getAccount());
        assertEquals("guest1", store.queryTouristUser().getAccount());
        List<UserInfo> emails = store.queryAllLkUser();
        // queryAllLkUser leaves out the type 1 guest and keeps the two type 0 rows, newest first.
        assertEquals(2, emails.size());
        assertEquals("b@example.com", emails.get(0).getAccount());
        UserInfo older = store.queryByPassport("a@example.com");
        older.setLastLoginTime(400);
        store.saveUser(older);
        // Raising a's time to 400, above b's 300, makes it the last user.
        assertEquals("a@example.com", store.queryLastTimeUser().getAccount());
        store.deleteTourist();
        assertNull(store.queryTouristUser());
    }

    @Test
    public void requestToAClosedPortFailsWithTheConnectCode() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 takes a free port, and closing the socket leaves that port with no
            // listener.
            closed = socket.getLocalPort();
        }
        String host = Config.HOSTNAME;
        // Only a path is passed below, so the request goes to whatever HOSTNAME holds. It is set
        // to the closed port here.
        Config.HOSTNAME = "127.0.0.1:" + closed;
        int code;
        try {
            code = failureCode("/overseaPassport/login.do?");
        } finally {
            // HOSTNAME is a shared static, restored in finally so later tests reach their own
            // server.
            Config.HOSTNAME = host;
        }
        assertEquals(Config.ERROR_PARSER_CODE, code);
        // Idles the main looper so anything the failed request posted to it runs before the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestThatGetsNoReplyFailsWithTheParserCode() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // a host that takes the connection and closes it without a reply
            Thread closer = new Thread(() -> {
                try {
                    while (true) {
                        socket.accept().close();
                    }
                } catch (java.io.IOException closed) {
                    // the test is over
                }
            });
            // A daemon thread can't keep the JVM alive. It ends when accept throws after the
            // try-with-resources closes the socket.
            closer.setDaemon(true);
            closer.start();
            assertEquals(Config.ERROR_PARSER_CODE, failureCode("http://127.0.0.1:" + socket.getLocalPort() + "/overseaPassport/login.do?"));
        }
    }

    /** Posts a login request to the address and gives the code of the failure that the listener hears. */
    private static int failureCode(String url) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand the code back. It stays 0 if onSuccess
        // is called instead.
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        HttpUtils.post(url, Collections.singletonMap("passportName", null), new HttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                code[0] = errorCode;
                done.countDown();
            }
        });
        // The latch caps the wait at ten seconds, and a listener that never answers fails the test
        // here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    private static UserInfo user(String account, int type, long lastLogin) {
        UserInfo user = new UserInfo();
        user.setAccount(account);
        user.setPassword("pw");
        user.setType(type);
        user.setLastLoginTime(lastLogin);
        return user;
    }

    /**
     * Looks up a string resource id by name at run time in the game's package.
     */
    private int R(String name) {
        return game.getResources().getIdentifier(name, "string", game.getPackageName());
    }
}
