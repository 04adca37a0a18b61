/*
 * Drives the stepwise posting service through a full run: photo upload, post write, then an edit
 * of that post. Outcomes arrive as `MootUploaderEvent`s on the event bus. The subscriber collects
 * them in `events`, and `run` waits until the last event is no longer `GOING`. The results are
 * then checked against the board listing the server returns. The `EventBus` registration made in
 * `start` must be undone in `stop`.
 */
package com.naver.plug.moot.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.entity.PhotoPostStepData;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Writing and editing a lounge post with a photo through the stepwise task service. */
public class MootStepwiseTaskServiceTest extends AgainstCommunityServer {

    /**
     * Filled by `onUpload` as the service posts events; `run` clears it before each start.
     */
    private final List<MootUploaderEvent> events = new ArrayList<>();
    private String baseUrl;

    @Before
    public void start() {
        // Captured so that uploaded photo URLs can be checked against the server's own base.
        baseUrl = Request.getBaseUrl();
        GlinkSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        GlinkSdk.getConfig().setLoungeNo(1);
        // Without this registration, `run` would wait forever for its first event.
        EventBus.register(this);
    }

    @After
    public void stop() {
        EventBus.unregister(this);
    }

    @Subscribe
    public void onUpload(MootUploaderEvent event) {
        events.add(event);
    }

    @Test
    public void writesAPostWithAPhotoAndEditsIt() throws Exception {
        // Signs in as a lounge user, which the upload needs to obtain its key.
        signIn("visitor");
        Post post = new Post();
        post.setLoungeNo(1);
        post.setBoardNo(4);
        post.setTitle("Harbour at dawn");
        post.getContents().add(new Post.TextContent("Taken from the lighthouse."));
        // The photo points at a temporary copy of a fixture image, uploaded as part of the run.
        post.getContents().add(new Post.PhotoContent(new Post.Content.Photo(photoFile().getPath())));

        MootUploaderEvent written = run(new PhotoPostStepData(post));
        assertEquals(MootUploaderEvent.BROAD_TYPE.SUCCESS, written.type);
        assertFalse(written.data.isModify());
        // The new post gets number 5 on the fixture board.
        assertEquals(5, written.data.getPost().getPostNo());

        Post listed = boardPosts().get(0);
        assertEquals("Harbour at dawn", listed.getTitle());
        String url = ((Post.Content.Photo) listed.getContents().get(1).getContent()).getImageUrl();
        // The photo content's local path has been replaced by a URL served under `/files/`.
        assertTrue(url, url.startsWith(baseUrl + "/files/"));

        post.setTitle("Harbour at dusk");
        // Running the same `Post` object again is expected to edit the existing post rather than
        // write a new one.
        MootUploaderEvent edited = run(new PhotoPostStepData(post));
        assertEquals(MootUploaderEvent.BROAD_TYPE.SUCCESS, edited.type);
        assertTrue(edited.data.isModify());
        assertEquals("Harbour at dusk", boardPosts().get(0).getTitle());
        // Editing only the title keeps the already uploaded photo's URL.
        assertEquals(url, ((Post.Content.Photo) boardPosts().get(0).getContents().get(1).getContent()).getImageUrl());
    }

    @Test
    public void aFailedUploadEndsInAnErrorAndPostsNothing() throws Exception {
        Post post = new Post();
        post.setLoungeNo(1);
        post.setBoardNo(4);
        post.setTitle("Not signed in");
        post.getContents().add(new Post.PhotoContent(new Post.Content.Photo(photoFile().getPath())));
        // Not signed in, so the run is expected to end in `ERROR` before anything is posted.
        assertEquals("no upload key without a lounge user",
                MootUploaderEvent.BROAD_TYPE.ERROR, run(new PhotoPostStepData(post)).type);

        signIn("visitor");
        Post missing = new Post();
        missing.setLoungeNo(1);
        missing.setBoardNo(4);
        missing.setTitle("Lost photo");
        missing.getContents().add(new Post.PhotoContent(new Post.Content.Photo("/no/such/photo.png")));
        PhotoPostStepData data = new PhotoPostStepData(missing);
        MootUploaderEvent failed = run(data);
        // The unreadable file is expected to leave no entry in the step data's photo map.
        assertTrue("a missing file leaves the photo map", data.getPhotos().isEmpty());
        assertEquals(MootUploaderEvent.BROAD_TYPE.ERROR, failed.type);
        assertTrue(failed.message, failed.message.startsWith("The photo was not uploaded"));
        // The board's newest post is still a fixture post, so the failed run wrote nothing.
        assertEquals("Anyone up for a team run?", boardPosts().get(0).getTitle());
    }

    private MootUploaderEvent run(PhotoPostStepData data) {
        events.clear();
        MootStepwiseTaskService.getInstance().start(data);
        // Waits for the last event, not the first, because `GOING` events may come before the
        // final result.
        waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).type != MootUploaderEvent.BROAD_TYPE.GOING);
        return events.get(events.size() - 1);
    }

    private List<Post> boardPosts() {
        final MootResponses.MootBoardPostsResponse[] page = new MootResponses.MootBoardPostsResponse[1];
        // A failed listing throws, which fails the test with the server's message.
        MediaRequestSender.requestPosts("/lounges/1/boards/4/posts", null, r -> page[0] = r, e -> { throw new AssertionError(e.errorMessage); });
        waitFor(() -> page[0] != null);
        return page[0].data;
    }

    /**
     * Copies a classpath image to a temporary file because the uploader takes a file path.
     */
    static File photoFile() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (InputStream in = MootStepwiseTaskServiceTest.class.getResourceAsStream("/server/files/photo_harbour.png")) {
            assertNotNull(in);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

}
