package com.taldatec.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.game.platform.Platform;
import com.taldatec.abroad.account.LKAccountActivity;
import com.taldatec.abroad.account.LKUserLoginFragment;
import com.taldatec.abroad.account.LoginMainFragment;

import org.junit.Test;

public class AccountScreensTest extends AccountTestBase {

    @Test
    public void loginWithNoSavedAccountShowsTheChooser() {
        Platform.login();
        LKAccountActivity screen = openStarted(game, LKAccountActivity.class);
        LoginMainFragment chooser = waitForFragment(screen, LoginMainFragment.class);
        for (String button : new String[]{"lksea_main_account_login", "lksea_main_facebook", "lksea_main_google", "lksea_main_guest"}) {
            assertEquals(button, View.VISIBLE, tagged(chooser, button).getVisibility());
        }
        click(chooser, "lksea_main_account_login");
        assertTrue(waitForFragment(screen, LKUserLoginFragment.class).isResumed());
    }
}
