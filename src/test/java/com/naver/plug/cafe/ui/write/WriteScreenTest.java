/*
 * Window tests of the write screen. Setup adds the host's lifecycle fragment, grants read storage
 * and installs a GlinkCallbacks listener that records each posted article. It then signs in as the
 * seeded visitor and opens an empty write screen, waiting for the menu prompt.
 * postFreeTalkWithAPhoto fills the menu, subject and text, adds a photo and waits for the upload,
 * then posts and waits for the listener. Teardown clears the listener. The tests check the saved
 * article, a refused upload and the scaling of a tall photo.
 */
package com.naver.plug.cafe.ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleFragment;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Writing an article (menu, subject, text, a photo compressed and uploaded); the host is told. */
public class WriteScreenTest extends CommunityWindowTest {
    /**
     * Each entry holds menuId, articleId and attachmentCount, in the order the listener received
     * them.
     */
    private final List<int[]> posted = new ArrayList<>();

    @Before
    public void openTheWriteScreen() {
        // until the facade adds the host activity's lifecycle fragment itself
        host.getFragmentManager().beginTransaction().add(LifecycleFragment.newInstance(), "plug.sdk.lifecycle").commitNow();
        // Granted so the photo picker can read images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GlinkCallbacks.setListener(new GlinkCallbacks.Listener() {
            @Override
            public void onSdkStopped() {
            }

            @Override
            public void onJoined() {
            }

            @Override
            public void onPostedArticle(int menuId, int articleId, int attachmentCount) {
                posted.add(new int[] {menuId, articleId, attachmentCount});
            }

            @Override
            public void onRecordSaved(String uri) {
            }
        });
        signInAs("visitor");
        PostNavigator.openWrite(WritingArticle.create(-1, -1).build());
        // The menu prompt shows that the write screen is ready.
        text(host.getString(R.string.write_select_menu));
    }

    @After
    public void forgetTheHost() {
        GlinkCallbacks.setListener(null);
    }

    @Test
    public void anArticleWithAPhotoIsPostedAndTheHostIsTold() throws IOException {
        postFreeTalkWithAPhoto("Harbour at night", "The lights are on.", 2000, 1000);
        assertEquals(host.getString(R.string.article_save_complete_message), ShadowToast.getTextOfLatestToast());
        // Once posted, the write screen closes, so its subject field no longer exists.
        assertNull(findId(R.id.write_subject));
        int[] article = posted.get(0);
        // The Free talk menu chosen in the helper is reported as menu 4, with one attachment.
        assertEquals(4, article[0]);
        assertEquals(1, article[2]);
        // The saved article is fetched back: contents[0] holds the text and contents[1] the image.
        ArticleData saved = request(Request.GET, "/articles/" + article[1], null, ArticleData.class);
        assertEquals("Harbour at night", saved.subject);
        assertEquals("The lights are on.", saved.contents.get(0).text);
        assertEquals(ArticleData.Content.TYPE_IMAGE, saved.contents.get(1).type);
    }

    @Test
    public void aFailedPhotoUploadSaysSoAndAddsNoPhoto() throws IOException {
        click(view(R.id.write_image));
        pickPhoto(Color.GREEN, 2000, 1000);
        waitUntil("the uploaded photo", () -> ((android.view.ViewGroup) view(R.id.write_images)).getChildCount() == 1);
        // the session ends on the server: the next upload is refused
        request(Request.POST, "/logout", null, Responses.AgreementResponse.class);
        click(view(R.id.write_image));
        pickPhoto(Color.YELLOW, 2000, 1000);
        text(host.getString(R.string.image_upload_fail_message));
        // The failed photo adds nothing; only the first photo stays.
        assertEquals(1, ((android.view.ViewGroup) view(R.id.write_images)).getChildCount());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void aTallPhotoIsUploadedWithItsLongerSideAt1280() throws IOException {
        postFreeTalkWithAPhoto("Lighthouse", "From below.", 1000, 2000);
        ArticleData saved = request(Request.GET, "/articles/" + posted.get(0)[1], null, ArticleData.class);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds are decoded, which is enough to read the stored size.
        try (InputStream in = new URL(saved.contents.get(1).imageUrl).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A 1000x2000 photo scaled so its longer side is 1280 gives a factor of 0.64, so it is
        // stored at 640x1280.
        assertEquals(640, bounds.outWidth);
        assertEquals(1280, bounds.outHeight);
    }

    /** Writes a post to Free talk with a plain green photo of that size, posts it and waits for the host to be told. */
    private void postFreeTalkWithAPhoto(String subject, String content, int width, int height) {
        click(view(R.id.write_menu));
        clickText("Free talk");
        type(R.id.write_subject, subject);
        type(R.id.write_content, content);
        click(view(R.id.write_image));
        pickPhoto(Color.GREEN, width, height);
        // Waits for the upload to finish before posting, so the photo is attached.
        waitUntil("the uploaded photo", () -> ((android.view.ViewGroup) view(R.id.write_images)).getChildCount() == 1);
        click(view(R.id.write_post));
        // The listener's first entry marks a finished post.
        waitUntil("the host to be told", () -> !posted.isEmpty());
    }
}
