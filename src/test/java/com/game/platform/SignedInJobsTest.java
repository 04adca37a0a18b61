package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

/** The script's calls that need a signed-in player: role reporting and the SDK's own logout. */
@RunWith(RobolectricTestRunner.class)
public class SignedInJobsTest {
    private GameHost host;
    private GameServer server;
    /** The signed-in account, as loginBack names it. */
    private String account;

    /**
     * Each test gets its own game server and a fresh guest sign-in after initSDK.
     */
    @Before
    public void signIn() throws Exception {
        server = GameServer.start();
        host = new GameHost();
        host.openGame();
        Platform.initSDK();
        host.settle(5000);
        host.loginAsGuest();
        // These answers hold everything since the game opened: initBack and the loginBack of the
        // sign-in.
        String answers = host.newAnswers();
        assertTrue(answers.contains("cc.loginBack('success|guest"));
        // The account is the field after "success|" in loginBack, up to the next "|".
        account = answers.split("cc.loginBack\\('success\\|")[1].split("\\|")[0];
        // the login is tracked: Adjust, and Facebook's registration event
        assertTrue(Adjust.events.stream().anyMatch(event -> "ADJUST_EVENT_LOGIN".equals(event.eventToken)));
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.contains("fb_mobile_complete_registration"));
    }

    @Test
    public void roleReportingFillsTheUserAndTellsTheHooks() {
        final List<String> told = new ArrayList<>();
        CreateRoleHook created = new CreateRoleHook() {
            @Override
            public void createRole(CreateRoleParams params) {
                told.add("created " + params.getRoleId());
            }
        };
        EnterGameHook entered = new EnterGameHook() {
            @Override
            public void enterGame(EnterGameParams params) {
                told.add("entered " + params.getRoleId() + " level " + params.getRoleLevel());
            }
        };
        PluginInterface.getInstance().addCreateRole(created);
        PluginInterface.getInstance().addEnterGame(entered);
        // PluginInterface is one shared instance, so the hooks are removed in finally; otherwise
        // they would go on hearing later reports.
        try {
            // The argument order is action, an id, server name, role name, role id, vip, level,
            // server id, time. User.serverId comes from the eighth argument ("gw7"), not the
            // second.
            Platform.doSubmitUserInfo("createSuccess", "s1", "Server One", "Hero", "r42", "0", "1", "gw7", 1700000000);
            // "3" and "12" are parsed as integers, giving roleVip 3 and roleLevel 12.
            Platform.doSubmitUserInfo("loginSuccess", "s1", "Server One", "Hero", "r42", "3", "12", "gw7", 1700000000);
            // not integers: no enter-game report; other actions send nothing
            Platform.doSubmitUserInfo("loginSuccess", "s1", "Server One", "Hero", "r43", "x", "y", "gw7", 1700000000);
            Platform.doSubmitUserInfo("levelUp", "s1", "Server One", "Hero", "r44", "3", "13", "gw7", 1700000000);
            host.settle(1000);
            assertEquals("[created r42, entered r42 level 12]", told.toString());
            // The User fields keep r42's values: neither the unparsable r43 login nor the levelUp
            // of r44 overwrote them.
            assertEquals("r42", User.roleId);
            assertEquals("Hero", User.roleName);
            assertEquals("Server One", User.serverName);
            assertEquals("gw7", User.serverId);
            assertEquals(12, User.roleLevel);
            assertEquals(3, User.roleVip);
        } finally {
            PluginInterface.getInstance().removeCreateRole(created);
            PluginInterface.getInstance().removeEnterGame(entered);
        }
    }

    /** A logout from the SDK's user centre reaches the script as the same answer as loginOut. */
    @Test
    public void logoutInTheUserCentreAnswersLoginOutBack() {
        // The user centre opens over the current top activity, not over the game activity kept at
        // sign-in.
        PluginInterface.getInstance().TALTEVELUserCenter(host.top(), "");
        host.settle(3000);
        host.tap("lksea_user_center_logout");
        host.settle(1000);
        // The logout confirmation is tapped by the platform's OK string.
        host.tap(host.top().getString(android.R.string.ok));
        host.settle(3000);
        assertEquals("cc.loginOutBack('success')\n", host.newAnswers());
    }

    /** The play-time check answers the script with the age the game server knows; an adult's timer stops. */
    @Test
    public void remainTimeSendsAnAdultsAge() {
        // The age is set for the account that loginBack named, the one the play-time check asks
        // about.
        server.setAge(account, 30);
        Platform.remainTime();
        host.settle(3000);
        assertEquals("cc.ageBack('30')\n", host.newAnswers());
        // A null service is how the stopped timer shows.
        assertNull(Platform.service);
    }

    /** A minor past the allowance (or in the forbidden period) is told the age and the timer stops. */
    @Test
    public void remainTimeStopsAMinorPastTheAllowance() {
        server.setAge(account, 15);
        // The session is backdated so that the minor's play time is past the allowance.
        server.backdateSession(account, 91);
        Platform.remainTime();
        host.settle(3000);
        assertEquals("cc.ageBack('15')\n", host.newAnswers());
        assertNull(Platform.service);
    }
}
