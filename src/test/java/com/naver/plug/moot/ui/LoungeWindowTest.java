package com.naver.plug.moot.ui;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.core.api.request.Request;

import org.robolectric.Robolectric;

import android.app.Activity;

import server.CommunityServer;

/**
 * The community window in lounge mode: the seeded lounge (number 1) is the chosen channel.
 */
public abstract class LoungeWindowTest extends CommunityWindowTest {
    /**
     * Tab indexes as clickTab takes them in lounge mode. Index 1 has no constant here.
     */
    static final int TAB_PROFILE = 0;
    static final int TAB_MEDIA = 2;
    static final int TAB_ARTICLES = 3;

    @Override
    public void openWindow() {
        // The server is started before the activity is built, so every request goes to it.
        Request.setBaseUrl(CommunityServer.start());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Glink.startHome(host);
        // Lounge 1 is chosen before the window is shown below.
        GlinkSdk.getConfig().setLoungeNo(1);
        // until the facade opens the window itself
        if (MainFragmentController.getMainFragment() == null) {
            MainFragmentController.show(host, StartTo.home());
        }
        // Lets the window's first load finish before a test runs.
        settle();
    }
}
