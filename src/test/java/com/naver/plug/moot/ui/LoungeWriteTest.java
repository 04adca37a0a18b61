/*
 * Drives the lounge post editor through the community window, checking each outcome both on screen
 * and by asking the server for lounge 1's posts. Before every test, setup adds the host's
 * lifecycle fragment, grants reading of external storage, signs in and opens the articles tab.
 * newest() reads the first post the server lists. One test writes a post with a picked photo and
 * checks its board and the uploaded image address. The other leaves the title empty and checks
 * that no new post reached the server.
 */
package com.naver.plug.moot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleFragment;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing and editing a lounge post with a photo through the upload service, from the window. */
public class LoungeWriteTest extends LoungeWindowTest {

    @Before
    public void signInAndOpenTheList() {
        // until the facade adds the host activity's lifecycle fragment itself
        host.getFragmentManager().beginTransaction().add(LifecycleFragment.newInstance(), "plug.sdk.lifecycle").commitNow();
        // Storage reading is granted before any test picks a photo from the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signInAs("visitor");
        clickTab(TAB_ARTICLES);
        // Finding the welcome text confirms that the articles list is showing before a test
        // begins.
        text("Welcome to the lounge");
    }

    private static Post newest() {
        // Takes the first listed post as the newest, and both tests depend on the server putting
        // the latest post first.
        return request(Request.GET, "/lounges/1/posts", null, MootResponses.MootBoardPostsResponse.class).data.get(0);
    }

    @Test
    public void aPostWithAPhotoIsUploadedWrittenAndListed() {
        text("All").performClick();
        settle();
        click(view(R.id.article_write));
        click(view(R.id.write_menu));
        clickText("Free talk");
        type(R.id.write_subject, "Harbour at night");
        type(R.id.write_content, "The lights are on.");
        click(view(R.id.write_image));
        pickPhoto(Color.GREEN, 400, 200);
        // The picked photo appears in the image strip after a delay, so the post is sent only once
        // the strip holds exactly one child.
        waitUntil("the picked photo", () -> ((android.view.ViewGroup) view(R.id.write_images)).getChildCount() == 1);
        click(view(R.id.write_post));

        waitUntil("the post saved", () -> host.getString(R.string.article_save_complete_message).equals(ShadowToast.getTextOfLatestToast()));
        // Once the save message is shown the editor has closed, so its subject field can no longer
        // be found.
        assertNull(findId(R.id.write_subject));
        text("Harbour at night");
        Post post = newest();
        assertEquals("Harbour at night", post.getTitle());
        // The test expects the "Free talk" board chosen in the menu to be board 4 on the server.
        assertEquals(4, post.getBoardNo());
        // The photo is expected as the second content item, and its address must lie under the
        // server's /files/ path.
        String url = ((Post.Content.Photo) post.getContents().get(1).getContent()).getImageUrl();
        assertTrue(url, url.startsWith(Request.getBaseUrl() + "/files/"));
    }

    @Test
    public void aPostWithoutATitleIsNotSent() {
        click(view(R.id.article_write));
        click(view(R.id.write_menu));
        clickText("Free talk");
        click(view(R.id.write_post));
        // With an empty title, the subject hint is what the editor shows.
        text(host.getString(R.string.write_subject_hint));
        // The newest post is still the one seeded on the server, so nothing was sent.
        assertEquals("Anyone up for a team run?", newest().getTitle());
    }
}
