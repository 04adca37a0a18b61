/*
 * Runs the account flows end to end through the SDK's screens against a game server started for
 * the tests: guest, email, Facebook and Google logins, registration, password recovery and change,
 * binding a guest to another account, logout, and the helper and terms pages. Each test starts a
 * flow with a Platform, PluginInterface or LKAccount call, waits for the activity or fragment it
 * opens, and drives views found by their tags. Results are read from three places: the reports the
 * game hears (reported, lastAnswer), the user the SDK last handed over (lastUser), and the server,
 * whose session table must name the same account as the token. The helpers build on one another:
 * openLogin is the base, and loginAsGuest, openEmailForm, registerEmail and
 * logoutAndOpenSavedAccounts chain from it.
 */
package com.taldatec.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.game.platform.Platform;
import com.taldatec.http.ErrorCode;
import com.taltevel.channel.PlatformState;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.abroad.account.ClauseFragment;
import com.taldatec.abroad.account.EmailRegistFragment;
import com.taldatec.abroad.account.FindPassWordFragment;
import com.taldatec.abroad.account.GuestBindLKAndFBFragment;
import com.taldatec.abroad.account.GuestRegularFragment;
import com.taldatec.abroad.account.LKAccountActivity;
import com.taldatec.abroad.account.LKUserCenterActivity;
import com.taldatec.abroad.account.LKUserLoginFragment;
import com.taldatec.abroad.account.LoginMainFragment;
import com.taldatec.abroad.account.ModifyPwdFragment;
import com.taldatec.abroad.account.ResetPassWordFragment;
import com.taldatec.abroad.account.UserCenterMainFragment;
import com.taldatec.abroad.spirit.BrowserActivity;
import com.taldatec.abroad.spirit.SpiritBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import standin.SignInUsers;

/** The account jobs as a player runs them, against the game server stand-in. */
public class AccountJobsTest extends AccountTestBase {

    private static String newEmail() {
        // nanoTime makes every address new, so registrations in one run don't collide on the
        // server.
        return "player" + System.nanoTime() + "@example.com";
    }

    private LKAccountActivity openLogin() {
        Platform.login();
        // Platform.login makes the SDK start its account activity, and openStarted picks that
        // activity up from the game so the test can drive it.
        return openStarted(game, LKAccountActivity.class);
    }

    /** The game got a login of this account with a session the server issued for it. */
    private void assertLoggedIn(String account, int type) {
        waitForReport("loginSuccess|");
        assertEquals(account, lastUser.getAccount());
        assertEquals(type, lastUser.getAccountType());
        // This ties the token handed to the game to the account on the server, not just to a
        // matching name.
        assertEquals(account, server.sessionOwner(lastUser.getToken()));
        // Only the prefix of the loginBack script call is checked: success, the account, the token
        // and the account again. The fields after it may hold anything.
        waitFor("loginBack", () -> lastAnswer().startsWith("cc.loginBack('success|" + account + "|" + lastUser.getToken() + "|" + account + "|"));
    }

    private String loginAsGuest() {
        LKAccountActivity screen = openLogin();
        click(waitForFragment(screen, LoginMainFragment.class), "lksea_main_guest");
        // The guest button asks for confirmation in a dialog before it logs in.
        pressInDialog(android.R.string.ok);
        waitForReport("loginSuccess|");
        // Guest names come from the server, so the account is read back from lastUser. The test
        // expects type 1 for a guest.
        assertLoggedIn(lastUser.getAccount(), 1);
        return lastUser.getAccount();
    }

    private LKUserLoginFragment openEmailForm() {
        LKAccountActivity screen = openLogin();
        click(waitForFragment(screen, LoginMainFragment.class), "lksea_main_account_login");
        return waitForFragment(screen, LKUserLoginFragment.class);
    }

    private void registerEmail(String email, String password) {
        LKUserLoginFragment login = openEmailForm();
        click(login, "lksea_quick_register");
        EmailRegistFragment form = waitForFragment((LKAccountActivity) login.getActivity(), EmailRegistFragment.class);
        type(form, "lksea_register_account", email);
        type(form, "lksea_register_password", password);
        type(form, "lksea_register_password_again", password);
        // The terms box must be ticked before confirming, or the form refuses.
        click(form, "lksea_register_checked");
        click(form, "lksea_register_confirm");
        // Registering logs the new account straight in, with type 0 for email accounts.
        assertLoggedIn(email, 0);
        // The store is written off the main thread after the login report, so the saved password
        // is polled rather than read once.
        waitFor("account saved", () -> password.equals(savedPassword(email)));
    }

    /** The password the local store keeps for this account (the SDK writes it from a worker thread). */
    private static String savedPassword(String account) {
        try {
            com.taldatec.abroad.db.UserInfo saved = com.taldatec.abroad.db.DBUtil.getInstance().queryByPassport(account);
            return saved == null ? null : saved.getPassword();
        } catch (RuntimeException e) {
            // A runtime failure from the store counts as no saved row, so the polling callers
            // simply try again.
            return null;
        }
    }

    /** After a logout, the login screen opens on the saved email accounts. */
    private LKUserLoginFragment logoutAndOpenSavedAccounts() {
        Platform.loginOut();
        waitForReport("logout");
        return waitForFragment(openLogin(), LKUserLoginFragment.class);
    }

    private void loginWithForm(LKUserLoginFragment form, String email, String password) {
        type(form, "lksea_account", email);
        type(form, "lksea_pwd", password);
        // Clearing the toast before the click makes lastToast answer for this attempt, not an
        // earlier message.
        ShadowToast.reset();
        click(form, "lksea_enter_game");
    }

    private String lastToast() {
        // String.valueOf turns a missing toast into "null" instead of throwing, so comparisons
        // just fail until a toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLoginAndThenAutoLoginOfTheSameGuest() {
        String guest = loginAsGuest();
        assertTrue(guest.startsWith("guest"));
        openLogin();
        // Reopening the login with the guest saved logs in without a click. Waiting for two
        // success reports tells this auto login apart from the first one.
        waitFor("auto login", () -> reported.stream().filter(r -> r.startsWith("loginSuccess|")).count() == 2);
        assertLoggedIn(guest, 1);
    }

    @Test
    public void emailRegistrationThenLoginFromTheSavedAccount() {
        String email = newEmail();
        registerEmail(email, "secret12");
        LKUserLoginFragment form = logoutAndOpenSavedAccounts();
        // The saved account fills the email field, so entering the game needs no typing.
        waitFor("saved account shown", () -> email.contentEquals(((TextView) tagged(form, "lksea_account")).getText()));
        click(form, "lksea_enter_game");
        assertLoggedIn(email, 0);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndAnUnknownAccount() {
        String email = newEmail();
        registerEmail(email, "secret12");
        LKUserLoginFragment form = logoutAndOpenSavedAccounts();
        // A wrong password and an unknown account each report a failure with its own message.
        loginWithForm(form, email, "wrong123");
        waitForReport("loginFailed|");
        assertEquals(game.getString(stringId("lksea_password_error")), lastToast());
        loginWithForm(form, newEmail(), "secret12");
        // Counting failures makes this wait for the new failure rather than matching the first
        // one.
        waitFor("second failure", () -> reported.stream().filter(r -> r.startsWith("loginFailed|")).count() == 2);
        assertEquals(game.getString(stringId("lksea_user_not_exist")), lastToast());
    }

    @Test
    public void facebookLoginSignsInTheStandInUser() {
        // The first Facebook attempt is set to be cancelled, so it reports a failure. The next
        // attempt, with no outcome set, logs in.
        SignInUsers.setNextOutcome(SignInUsers.Outcome.CANCEL);
        click(waitForFragment(openLogin(), LoginMainFragment.class), "lksea_main_facebook");
        waitForReport("loginFailed|");
        // the analytics event of a failure carries its reason (event tokens as mapped in assets/analyze.cfg)
        assertTrue(Adjust.events.stream().anyMatch(e -> "sdk_facebook_auth_failed".equals(e.eventToken) && "Facebook onSignFailed".equals(e.callbackId)));
        click(waitForFragment(openLogin(), LoginMainFragment.class), "lksea_main_facebook");
        // Facebook accounts are the sign-in user id with an fb_ prefix and type 2, and the id is
        // also kept as the third-party id.
        assertLoggedIn("fb_" + SignInUsers.userId(SignInUsers.FACEBOOK), 2);
        assertEquals(SignInUsers.userId(SignInUsers.FACEBOOK), lastUser.getThirdId());
    }

    @Test
    public void googleLoginSignsInTheStandInUser() {
        LKAccountActivity screen = openLogin();
        click(waitForFragment(screen, LoginMainFragment.class), "lksea_main_google");
        // Here the failure is set after the click, and answerSignIn then delivers the sign-in
        // result to the screen.
        SignInUsers.setNextOutcome(SignInUsers.Outcome.FAIL);
        answerSignIn(screen);
        waitForReport("loginFailed|");
        screen = openLogin();
        click(waitForFragment(screen, LoginMainFragment.class), "lksea_main_google");
        answerSignIn(screen);
        // Google accounts take a gg_ prefix and type 3.
        assertLoggedIn("gg_" + SignInUsers.userId(SignInUsers.GOOGLE), 3);
    }

    @Test
    public void passwordRecoveryWithTheMailedCodeChangesTheNextLogin() {
        String email = newEmail();
        registerEmail(email, "secret12");
        LKUserLoginFragment login = logoutAndOpenSavedAccounts();
        type(login, "lksea_account", email);
        click(login, "lksea_find_pwd");
        LKAccountActivity screen = (LKAccountActivity) login.getActivity();
        FindPassWordFragment find = waitForFragment(screen, FindPassWordFragment.class);
        click(find, "lksea_get_auth_code");
        waitFor("code sent", () -> game.getString(stringId("lksea_send_success")).equals(lastToast()));
        // The first code is expired on the server before it is typed, so the next step must refuse
        // it.
        server.expireVerificationCode(email);
        type(find, "lksea_captcha", server.verificationCode(email));
        click(find, "lksea_next_step");
        waitFor("expired code refused", () -> game.getString(stringId("lksea_auth_code_expired")).equals(lastToast()));
        // the send button counts down 60 seconds before it sends again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ShadowToast.reset();
        click(find, "lksea_get_auth_code");
        waitFor("code sent again", () -> game.getString(stringId("lksea_send_success")).equals(lastToast()));
        String code = server.verificationCode(email);
        // Any code other than the real one will do. Picking between two six-digit constants keeps
        // the wrong code well formed and different from the right one.
        type(find, "lksea_captcha", code.equals("000000") ? "000001" : "000000");
        click(find, "lksea_next_step");
        waitFor("wrong code refused", () -> game.getString(stringId("lksea_auth_code_invalid")).equals(lastToast()));
        type(find, "lksea_captcha", code);
        click(find, "lksea_next_step");
        ResetPassWordFragment reset = waitForFragment(screen, ResetPassWordFragment.class);
        type(reset, "lksea_new_pwd", "newpass34");
        type(reset, "lksea_confirm_newpwd", "newpass34");
        click(reset, "lksea_confirm");
        // After the reset the login form returns. The old password must now fail and the new one
        // must log in.
        LKUserLoginFragment again = waitForFragment(screen, LKUserLoginFragment.class);
        loginWithForm(again, email, "secret12");
        waitForReport("loginFailed|");
        loginWithForm(again, email, "newpass34");
        assertLoggedIn(email, 0);
    }

    @Test
    public void userCentreChangesThePasswordAndTheSavedAccountFollows() {
        String email = newEmail();
        registerEmail(email, "secret12");
        PluginInterface.getInstance().TALTEVELUserCenter(game, "");
        // The plugin call starts the user centre as its own activity, which the test then drives.
        LKUserCenterActivity centre = openStarted(game, LKUserCenterActivity.class);
        click(waitForFragment(centre, UserCenterMainFragment.class), "lksea_change_password");
        ModifyPwdFragment modify = waitForFragment(centre, ModifyPwdFragment.class);
        type(modify, "modify_old_password", "secret12");
        type(modify, "modify_new_password", "changed56");
        type(modify, "confirm_password", "changed56");
        ShadowToast.reset();
        click(modify, "confirm_modify_pwd");
        waitFor("password changed", () -> game.getString(stringId("lksea_modify_success")).equals(lastToast()));
        // The store must follow the change, and the refilled form below depends on it.
        waitFor("new password saved", () -> "changed56".equals(savedPassword(email)));
        click(waitForFragment(centre, UserCenterMainFragment.class), "lksea_user_center_logout");
        pressInDialog(android.R.string.ok);
        waitForReport("logout");
        // Confirming the logout in the centre finishes its activity.
        assertTrue(centre.isFinishing());
        // the saved account now carries the new password
        LKUserLoginFragment form = waitForFragment(openLogin(), LKUserLoginFragment.class);
        // The reopened form fills its password field from the store, so it must show the new
        // password.
        waitFor("saved account shown", () -> "changed56".contentEquals(((TextView) tagged(form, "lksea_pwd")).getText()));
        click(form, "lksea_enter_game");
        assertLoggedIn(email, 0);
    }

    @Test
    public void guestBindsAnEmailFromTheUserCentre() {
        loginAsGuest();
        PluginInterface.getInstance().TALTEVELUserCenter(game, "");
        LKUserCenterActivity centre = openStarted(game, LKUserCenterActivity.class);
        click(waitForFragment(centre, UserCenterMainFragment.class), "lksea_user_center_bind");
        // From the bind choice, the account-login button leads to the guest's email form.
        click(waitForFragment(centre, GuestBindLKAndFBFragment.class), "lksea_main_account_login");
        GuestRegularFragment form = waitForFragment(centre, GuestRegularFragment.class);
        String email = newEmail();
        type(form, "lksea_account", email);
        type(form, "lksea_password", "secret12");
        click(form, "lksea_checked");
        click(form, "lksea_confirm");
        // the bind request runs on a pool thread that serves its reply on its own Looper and stays in
        // that loop: it is ended once the bind is reported, so that the pool goes idle
        waitFor("bindSuccess", () -> !reported.isEmpty() && reported.get(reported.size() - 1).startsWith("bindSuccess|"));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Pool threads are told apart by their "Thread #" name prefix. quitSafely lets each
            // loop finish the messages already due before it returns.
            if (looper.getThread().getName().startsWith("Thread #")) {
                looper.quitSafely();
            }
        }
        waitForWorkers();
        // After the bind, the guest's session belongs to the email account.
        assertEquals(email, lastUser.getAccount());
        assertEquals(email, server.sessionOwner(lastUser.getToken()));
    }

    @Test
    public void guestRetriesTheEmailBindAfterRefusals() {
        // an email that has an account already: the server refuses to bind the guest to it
        String taken = newEmail();
        registerEmail(taken, "secret12");
        Platform.loginOut();
        waitForReport("logout");
        // The guest login here goes through LKAccount directly. It still opens the account
        // activity and its confirmation dialog.
        LKAccount.LKLogin(game, 1);
        openStarted(game, LKAccountActivity.class);
        pressInDialog(android.R.string.ok);
        // The report prefix shows that the new session is a guest's.
        waitForReport("loginSuccess|guest");
        PluginInterface.getInstance().TALTEVELUserCenter(game, "");
        LKUserCenterActivity centre = openStarted(game, LKUserCenterActivity.class);
        click(waitForFragment(centre, UserCenterMainFragment.class), "lksea_user_center_bind");
        click(waitForFragment(centre, GuestBindLKAndFBFragment.class), "lksea_main_account_login");
        GuestRegularFragment form = waitForFragment(centre, GuestRegularFragment.class);
        type(form, "lksea_password", "secret12");
        click(form, "lksea_checked");
        // as many refusals as the SDK's pool has threads, then a free email
        int tries = ((ThreadPoolExecutor) ThreadPoolManager.EXECUTOR).getCorePoolSize();
        for (int i = 1; i <= tries; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            final int refusals = i;
            type(form, "lksea_account", taken);
            click(form, "lksea_confirm");
            // Each pass waits for its own bindFailed|-1407 report, so the free email is tried only
            // after as many refused requests as the pool has core threads.
            waitFor("refusal " + i, () -> reported.stream().filter(r -> r.equals("bindFailed|-1407")).count() == refusals);
        }
        String email = newEmail();
        type(form, "lksea_account", email);
        click(form, "lksea_confirm");
        waitForReport("bindSuccess|");
        assertEquals(email, server.sessionOwner(lastUser.getToken()));
    }

    @Test
    public void guestBindsFacebookAndGoogle() {
        // A fresh Facebook user has no account yet, so binding the guest to it succeeds.
        SignInUsers.newUser(SignInUsers.FACEBOOK);
        loginAsGuest();
        PlatformState.getInstance().bindFB(game);
        // bindFB opens the account activity, and the test picks it up so the sign-in can run.
        openStarted(game, LKAccountActivity.class);
        waitForReport("bindSuccess|");
        assertEquals("fb_" + SignInUsers.userId(SignInUsers.FACEBOOK), server.sessionOwner(lastUser.getToken()));
        assertEquals(2, lastUser.getAccountType());

        SignInUsers.newUser(SignInUsers.GOOGLE);
        loginAsGuest();
        // The Google bind goes through LKAccount, and answerSignIn delivers the sign-in result to
        // the screen.
        LKAccount.LKBind(game, LKAccount.GOOGLE);
        LKAccountActivity screen = openStarted(game, LKAccountActivity.class);
        answerSignIn(screen);
        waitForReport("bindSuccess|gg_");
        assertEquals("gg_" + SignInUsers.userId(SignInUsers.GOOGLE), server.sessionOwner(lastUser.getToken()));

        // a Facebook user who has an account already can't take in another guest
        loginAsGuest();
        PlatformState.getInstance().bindFB(game);
        openStarted(game, LKAccountActivity.class);
        waitForReport("bindFailed|");
        // The refusal must be the last report, carrying -1112, with the matching message shown.
        assertEquals("bindFailed|-1112", reported.get(reported.size() - 1));
        assertEquals(game.getString(stringId("lksea_binding_third_account_exist")), lastToast());
    }

    @Test
    public void logoutEndsTheSession() {
        loginAsGuest();
        Platform.loginOut();
        // Logout answers the game with a success script call. Afterwards the user centre refuses
        // to open and says no one is logged in.
        waitFor("loginOutBack", () -> "cc.loginOutBack('success')".equals(lastAnswer()));
        PluginInterface.getInstance().TALTEVELUserCenter(game, "");
        assertEquals(game.getString(stringId("lksea_guest_not_login")), lastToast());
    }

    @Test
    public void helperPageOpensWithATokenForThePlayer() {
        // before a login the SDK knows no player: the server refuses and the player is told
        PluginInterface.getInstance().TALTEVELEnterGameSpirit(game, new SpiritBean());
        waitFor("refusal shown", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the SDK's message for error -1201, and no activity is started.
        assertEquals(ErrorCode.getErrorMsg(-1201), lastToast());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        String guest = loginAsGuest();
        // the game reports the player's role, which names the player for the helper page
        Platform.doSubmitUserInfo("loginSuccess", "s1", "Server One", "hero", "r42", "0", "1", "gw7", 1700000000);
        SpiritBean bean = new SpiritBean();
        bean.setRoleName("hero");
        // The helper page address is read from the SDK configuration.
        String page = cfg.getProperty("spirith5.url");
        PluginInterface.getInstance().TALTEVELEnterGameSpirit(game, bean);
        waitFor("helper page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(page + "?token="));
        // The token after ?token= must be a session the server issued to this guest.
        assertEquals(guest, server.sessionOwner(url.substring((page + "?token=").length())));
    }

    @Test
    public void termsPageShowsTheConfiguredAddress() {
        LKUserLoginFragment login = openEmailForm();
        click(login, "lksea_quick_register");
        LKAccountActivity screen = (LKAccountActivity) login.getActivity();
        click(waitForFragment(screen, EmailRegistFragment.class), "lksea_register_clause");
        ClauseFragment clause = waitForFragment(screen, ClauseFragment.class);
        // The terms page loads exactly the clause.url from the configuration.
        assertEquals(cfg.getProperty("clause.url"), shadowOf((WebView) tagged(clause, "lksea_webview")).getLastLoadedUrl());
    }
}
