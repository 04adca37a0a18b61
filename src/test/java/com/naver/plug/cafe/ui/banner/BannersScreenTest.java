/*
 * Drives the community window's home tab through the CommunityWindowTest helpers and the local
 * CommunityServer. One test clicks a video banner, closes the viewer, and then clicks an article
 * banner. The other stops the server so a reload fails and shows the error. It then restarts the
 * server and checks that the retry button brings the banners back.
 */
package com.naver.plug.cafe.ui.banner;

import static org.junit.Assert.assertNull;

import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;

import server.CommunityServer;

/** The home tab's banners from the server; a click opens the media viewer or an article. */
public class BannersScreenTest extends CommunityWindowTest {

    /**
     * The title text sits in a child view, so this walks up the parents until it reaches an
     * AbsBanner and clicks that ancestor instead of the text.
     */
    private static void clickBanner(String title) {
        View banner = text(title);
        while (!(banner instanceof AbsBanner)) {
            banner = (View) banner.getParent();
        }
        click(banner);
    }

    @Test
    public void aVideoBannerOpensTheViewerAndAnArticleBannerTheArticle() {
        clickBanner("Harbour gate clip");
        view(R.id.video_view);
        click(view(R.id.close));
        assertNull(findId(R.id.video_view));

        clickBanner("Lighthouse event");
        text("Lighthouse event this weekend");
    }

    @Test
    public void bannersThatFailToLoadShowTheErrorAndComeBackOnRetry() {
        BannersFragmentView home = (BannersFragmentView) find(v -> v instanceof BannersFragmentView);
        // Stopping the server before loadData() makes this load fail, so the network error shows
        // in place of the banners.
        CommunityServer.stop();
        home.loadData();
        text(host.getString(R.string.network_error));
        assertNull(findText("Lighthouse event"));

        // start() returns the server's base URL, and Request is pointed at it again before retry
        // is clicked.
        Request.setBaseUrl(CommunityServer.start());
        click(view(R.id.retry));
        text("Lighthouse event");
    }
}
