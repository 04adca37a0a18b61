/*
 * Two Robolectric checks of OKGameLauncherActivity's exit paths: a denied permission result must
 * open the app's details settings page and finish, and a relaunch intent with no configured game
 * page must start nothing and finish.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKGameLauncherActivityTest {

    /** A denied permission sends the player to the app's settings page and closes the launcher. */
    @Test
    public void permissionDenialOpensTheAppSettings() {
        // Built without lifecycle calls, so the permission callback is fed directly with request
        // code 1024 and one denied result.
        OKGameLauncherActivity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class).get();
        launcher.onRequestPermissionsResult(1024, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The expected URI names the fixed package com.dalrilia.ok, so it must match the package
        // of the app under test.
        assertEquals("package:com.dalrilia.ok", settings.getDataString());
        assertTrue(launcher.isFinishing());
    }

    /** A relaunch (NEW_TASK|SINGLE_TOP with extras) without a configured game page starts nothing and closes. */
    @Test
    public void relaunchWithoutAConfiguredGamePageOnlyFinishes() {
        Intent relaunch = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("data", "x");
        // Only create() is run, so the launcher must handle the relaunch and finish during
        // onCreate for these assertions to hold.
        OKGameLauncherActivity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, relaunch).create().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }
}
