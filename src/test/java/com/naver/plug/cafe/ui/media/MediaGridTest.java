/*
 * Exercises MediaListLoader and MediaAdapter under Robolectric against the local CommunityServer.
 * The listener added in loader() records each finished load in loads. The test registers itself on
 * EventBus, so the click events the adapter posts land in posted. Loads and events arrive
 * asynchronously, so each test polls with waitFor until the expected count is reached. setUp
 * initialises the SDK, points Request at the server and registers. tearDown undoes these steps in
 * reverse.
 */
package com.naver.plug.cafe.ui.media;

import static com.naver.plug.cafe.api.requests.AgainstCommunityServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.CommunityServer;

/** The all-media grid: rows of media from the server, the next page as its last rows are bound, taps. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridTest {
    /**
     * One entry per finished load: the ArticleResponse on success, otherwise the PlugError.
     */
    private final List<Object> loads = new ArrayList<>();
    /**
     * MediaClickEvent and ArticleOpenEvent objects, in the order the bus delivers them.
     */
    private final List<Object> posted = new ArrayList<>();
    private Context context;

    @Subscribe
    public void onMediaClick(MediaAdapter.MediaClickEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onArticleOpen(MediaAdapter.ArticleOpenEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity);
        context = activity;
        Request.setBaseUrl(CommunityServer.start());
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        CommunityServer.stop();
        Request.setBaseUrl(null);
    }

    /**
     * With 3 columns, the first page of 20 media makes ceil(20/3) = 7 rows. Row 6 holds media 18
     * and 19, so its third cell is invisible. Binding that last row starts the next page. The 25
     * media then give ceil(25/3) = 9 rows.
     */
    @Test
    public void theGridsLastRowsLoadTheNextPage() {
        MediaListLoader loader = loader(Menu.Type.IMAGES);
        MediaAdapter adapter = new MediaAdapter(context, 3, loader);
        loader.reload();
        waitFor(() -> loads.size() == 1);
        assertEquals(20, loader.getCount());
        assertEquals(7, adapter.getCount());

        LinearLayout lastRow = (LinearLayout) adapter.getView(6, null, new FrameLayout(context));
        assertEquals(View.INVISIBLE, lastRow.getChildAt(2).getVisibility());
        waitFor(() -> loads.size() == 2);
        assertEquals(25, loader.getCount());
        assertEquals(9, adapter.getCount());
        assertEquals(1, loader.getMedia(24).articleId);
    }

    @Test
    public void aCellsThumbnailOpensTheViewerAndItsSubjectTheArticle() {
        // With 2 columns, row 0 holds media 0 and 1, so child 1 of the row is media 1. A video
        // cell shows the movie icon.
        MediaListLoader videos = loader(Menu.Type.VIDEOS);
        MediaAdapter adapter = new MediaAdapter(context, 2, videos);
        videos.reload();
        waitFor(() -> loads.size() == 1);
        LinearLayout row = (LinearLayout) adapter.getView(0, null, new FrameLayout(context));
        View cell = row.getChildAt(1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.movie_icon).getVisibility());

        // The thumbnail posts a MediaClickEvent carrying the same media object the loader holds.
        // The subject posts an ArticleOpenEvent for that media's article.
        cell.findViewById(R.id.thumbnail_image).performClick();
        cell.findViewById(R.id.subject).performClick();
        waitFor(() -> posted.size() == 2);
        assertSame(videos.getMedia(1), ((MediaAdapter.MediaClickEvent) posted.get(0)).media);
        assertEquals(3, ((MediaAdapter.ArticleOpenEvent) posted.get(1)).media.articleId);
    }

    @Test
    public void aFailedLoadLeavesTheGridEmpty() {
        // With the server stopped, the single load ends in a PlugError whose code is
        // NETWORK_ERROR. An adapter built afterwards has no rows.
        CommunityServer.stop();
        MediaListLoader photos = loader(Menu.Type.IMAGES);
        photos.reload();
        waitFor(() -> loads.size() == 1);
        assertEquals(PlugError.NETWORK_ERROR, ((PlugError) loads.get(0)).errorCode);
        assertEquals(0, new MediaAdapter(context, 2, photos).getCount());
    }

    /**
     * The listener is attached before any reload, so every load of this loader is recorded in
     * loads.
     */
    private MediaListLoader loader(Menu.Type type) {
        MediaListLoader loader = new MediaListLoader(context, type);
        loader.addListener((ArticleResponse response, PlugError error) -> loads.add(response != null ? response : error));
        return loader;
    }
}
