/*
 * Drives Platform's script-facing calls that need no signed-in player through a Robolectric-built
 * game activity, and checks what comes back: cc.* answers read through GameHost.newAnswers,
 * dialogs, the activity's finishing state, return values, and entries recorded by the Adjust,
 * Facebook and Play Games classes. Each test starts after startGame, which opens the game, calls
 * Platform.initSDK and settles. The Facebook share tests differ in whether the Facebook package is
 * installed and in the share JSON. A ShareListener records each outcome as a string.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.AchievementsClient;
import com.sun.net.httpserver.HttpServer;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.ShareListener;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The script's calls on Platform that need no signed-in player, answered as the game would see them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformJobsTest {
    /**
     * The harness that opened the game; tests settle through it and read the script's answers from
     * it.
     */
    private GameHost host;
    /**
     * The opened activity, used for dialog labels and isFinishing checks.
     */
    private AppActivity game;

    @Before
    public void startGame() {
        host = new GameHost();
        game = host.openGame();
        Platform.initSDK();
        // Settling after initSDK lets each test begin from an initialised game.
        host.settle(5000);
    }

    @Test
    public void loginOutAnswersLoginOutBack() {
        // The answers gathered so far are read and discarded, so the exact match below concerns
        // only loginOut's answer.
        host.newAnswers();
        Platform.loginOut();
        host.settle(3000);
        assertEquals("cc.loginOutBack('success')\n", host.newAnswers());
    }

    @Test
    public void exitGameAsksAndEndsTheProcessOnConfirm() {
        Platform.exitGame();
        host.settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The OK button is found by its platform label, not an id. The click must end with exit
        // status 0 as caught by NoExit.statusOf, and the activity must then be finishing.
        assertEquals(0, NoExit.statusOf(() -> button(dialog, game.getString(android.R.string.ok)).performClick()));
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitGameCancelKeepsTheGameRunning() {
        Platform.exitGame();
        host.settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without finishing the activity; the settle lets the
        // dismissal run before the checks.
        button(dialog, game.getString(android.R.string.cancel)).performClick();
        host.settle(1000);
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void destroyGameEndsTheProcess() {
        // Unlike exitGame, no dialog comes first: status 0 comes straight from the call.
        assertEquals(0, NoExit.statusOf(Platform::destroyGame));
        assertTrue(game.isFinishing());
    }

    @Test
    public void clipboardTextGoesAndComesBack() {
        // A fresh test's clipboard gives the empty string, not null.
        assertEquals("", Platform.getClipText());
        Platform.setClipText("invite-code 42");
        // Settling before reading back lets any work that setClipText posted run first.
        host.settle(500);
        assertEquals("invite-code 42", Platform.getClipText());
    }

    @Test
    public void deviceInfoAndStartupData() throws Exception {
        // Writing the secure setting directly fixes the value getAndroidId must return exactly.
        Settings.Secure.putString(game.getContentResolver(), "android_id", "0123456789abcdef");
        assertEquals("0123456789abcdef", Platform.getAndroidId());
        assertEquals(Build.MODEL, Platform.getModel());
        assertEquals(Build.VERSION.RELEASE, Platform.getVersion());
        // getStartupData returns JSON text; of its fields only apiPathNum, expected to be 1, is
        // checked.
        assertEquals(1, new JSONObject(Platform.getStartupData()).getInt("apiPathNum"));
    }

    @Test
    public void trackingReachesAdjustFacebookAndPlayGames() {
        Platform.doSubmitAdjustInfo("4.99", "level_10");
        PluginInterface.getInstance().facebookTrackCustom("tutorial_done", new Bundle());
        PluginInterface.getInstance().googleAchievement(game, "achievement_first_win");
        host.settle(1000);
        // Each recorder keeps a growing static list, so the last entry is the one this test made.
        // Facebook's entry is the event name, a space, then the bundle's toString.
        assertEquals("level_10", Adjust.events.get(Adjust.events.size() - 1).eventToken);
        assertEquals("tutorial_done Bundle[{}]", AppEventsLogger.events.get(AppEventsLogger.events.size() - 1));
        assertTrue(AchievementsClient.unlocked.contains("achievement_first_win"));
    }

    @Test
    public void facebookShareNeedsTheFacebookApp() {
        List<String> results = new ArrayList<>();
        // Without the Facebook package installed, shareType 1 yields neither callback, so results
        // stay empty.
        PluginInterface.getInstance().TALTEVELFacebookShare(game, "{\"shareType\":\"1\"}", listener(results));
        host.settle(1000);
        assertTrue(results.isEmpty());
    }

    @Test
    public void facebookShareOfALink() {
        // With the package present, the link share reports one success, and the dialog gets a
        // ShareLinkContent carrying the JSON's link and title.
        installFacebookApp();
        List<String> results = new ArrayList<>();
        PluginInterface.getInstance().TALTEVELFacebookShare(game, "{\"shareType\":\"1\",\"linkUrl\":\"https://game.example/i\","
                + "\"imageUrl\":\"https://game.example/i.png\",\"shareTitle\":\"Join\",\"shareContent\":\"Play with me\"}", listener(results));
        host.settle(2000);
        assertEquals("[success]", results.toString());
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.SHARED.get(ShareDialog.SHARED.size() - 1);
        assertEquals("https://game.example/i", shared.contentUrl.toString());
        assertEquals("Join", shared.contentTitle);
    }

    /** A picture named by an http URL is downloaded and shared. */
    @Test
    public void facebookShareOfAPictureFromAUrl() throws Exception {
        installFacebookApp();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The served image is an 8 by 8 ARGB bitmap compressed to PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which getAddress reports when the URL is
        // built.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/shot.png", exchange -> {
            // The declared length equals the PNG size, so exactly those bytes are sent.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        try {
            List<String> results = new ArrayList<>();
            // Slashes are written as \/ inside the JSON string, which JSON decoding turns back
            // into plain slashes.
            PluginInterface.getInstance().TALTEVELFacebookShare(game, "{\"shareType\":\"2\",\"imagePath\":\"http:\\/\\/127.0.0.1:"
                    + images.getAddress().getPort() + "\\/shot.png\"}", listener(results));
            // Polls for an outcome: up to 50 settles of 200 ms (about 10 s), leaving as soon as
            // the listener has added one.
            for (int i = 0; i < 50 && results.isEmpty(); i++) {
                host.settle(200);
            }
            assertEquals("[success]", results.toString());
            SharePhotoContent shared = (SharePhotoContent) ShareDialog.SHARED.get(ShareDialog.SHARED.size() - 1);
            // The photo content must hold a decoded bitmap.
            assertNotNull(shared.photos.get(0).bitmap);
        } finally {
            // Stopping with delay 0 in finally frees the port even when an assertion fails.
            images.stop(0);
        }
    }

    /**
     * Registering a PackageInfo under com.facebook.katana makes the Facebook app appear installed
     * to code that queries the package manager.
     */
    private static void installFacebookApp() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
    }

    /**
     * Maps each share outcome to a string in the given list, so a test can compare the whole
     * sequence, such as [success].
     */
    private static ShareListener listener(final List<String> results) {
        return new ShareListener() {
            @Override
            public void onShareSuccess() {
                results.add("success");
            }

            @Override
            public void onShareFailed() {
                results.add("failed");
            }
        };
    }

    /**
     * Breadth-first search from the dialog's decor view. The list serves as the queue, growing
     * with each ViewGroup's children while the index walks it. The first Button whose text matches
     * wins; contentEquals also accepts styled text. No match throws AssertionError naming the
     * label.
     */
    private static Button button(Dialog dialog, String text) {
        List<View> all = new ArrayList<>();
        all.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    all.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no button " + text);
    }
}
