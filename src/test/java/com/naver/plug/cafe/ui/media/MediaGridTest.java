package com.naver.plug.cafe.ui.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CommunityServer;

/** The all-photos grid: rows of media from the server, the next page as its last rows are bound. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridTest {
    private final List<Object> loads = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity);
        context = activity;
        Request.setBaseUrl(CommunityServer.start());
    }

    @After
    public void tearDown() {
        CommunityServer.stop();
        Request.setBaseUrl(null);
    }

    @Test
    public void theGridsLastRowsLoadTheNextPage() {
        MediaListLoader loader = loader(Menu.Type.IMAGES);
        MediaAdapter adapter = new MediaAdapter(context, 3, loader);
        loader.reload();
        waitFor(() -> loads.size() == 1);
        assertEquals(20, loader.getCount());
        assertEquals(7, adapter.getCount());

        // the last row's first cell, as the grid binds it
        ArticleMedia shown = loader.getMedia(18);
        waitFor(() -> loads.size() == 2);
        assertEquals(25, loader.getCount());
        assertEquals(9, adapter.getCount());
        assertEquals(18, loader.indexOfMedia(shown));
        assertEquals(1, loader.getMedia(24).articleId);
    }

    @Test
    public void aFailedLoadLeavesTheGridEmpty() {
        CommunityServer.stop();
        MediaListLoader photos = loader(Menu.Type.IMAGES);
        photos.reload();
        waitFor(() -> loads.size() == 1);
        assertEquals(PlugError.NETWORK_ERROR, ((PlugError) loads.get(0)).errorCode);
        assertEquals(0, new MediaAdapter(context, 2, photos).getCount());
    }

    private MediaListLoader loader(Menu.Type type) {
        MediaListLoader loader = new MediaListLoader(context, type);
        loader.addListener((ArticleResponse response, PlugError error) -> loads.add(response != null ? response : error));
        return loader;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
