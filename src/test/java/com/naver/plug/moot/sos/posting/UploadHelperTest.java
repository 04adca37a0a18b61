/*
 * Uploads videos through `UploadHelper` and checks that each outcome is reported under its list
 * index. One path points to no file, and one points to a temporary copy of a fixture clip. The
 * test then asks for a play key for the uploaded id, and uses that key to ask for the video's
 * sources.
 */
package com.naver.plug.moot.sos.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.video.VideoUrlRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.video.VideoUrl;
import com.naver.plug.moot.sos.posting.video.VideoUploadCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Video upload through the upload library: each file's id by its index, then playable. */
public class UploadHelperTest extends AgainstCommunityServer {

    @Before
    public void start() {
        GlinkSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        GlinkSdk.getConfig().setLoungeNo(1);
    }

    @Test
    public void uploadsVideosAndReportsEachIdByIndex() throws Exception {
        // A real file is needed because the uploader takes paths; it is removed when the JVM
        // exits.
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        try (InputStream in = getClass().getResourceAsStream("/server/files/clip.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        final Map<Integer, String> ids = new HashMap<>();
        final Map<Integer, String> failures = new HashMap<>();
        UploadHelper.uploadVideos("2", "lounge", "1",
                new ArrayList<>(Arrays.asList("/no/such/clip.mp4", video.getPath())), new VideoUploadCallback() {
                    @Override
                    public void onUploaded(int index, String videoId) {
                        ids.put(index, videoId);
                    }

                    @Override
                    public void onUploadFailed(int index, String message) {
                        failures.put(index, message);
                    }
                }, null);
        // Each index reports exactly once, through either callback, so 2 outcomes means both are
        // done.
        waitFor(() -> ids.size() + failures.size() == 2);
        assertTrue(failures.containsKey(0));
        assertNotNull(ids.get(1));

        final MootResponses.MootVideoPlayKeyResponse[] key = new MootResponses.MootVideoPlayKeyResponse[1];
        // The play key is requested for the id reported for index 1.
        MediaRequestSender.requestVideoPlayKey(ids.get(1), r -> key[0] = r, e -> fail(e.errorMessage));
        waitFor(() -> key[0] != null);
        final VideoUrl[] sources = new VideoUrl[1];
        // Only `onSuccess` is overridden; a failure would leave `sources[0]` null and the wait
        // would not succeed.
        VideoUrlRequest.create(ids.get(1), key[0].data.getKey()).execute(GlinkSdk.getContext(),
                new RequestListener<VideoUrl>() {
                    @Override
                    public void onSuccess(VideoUrl response) {
                        sources[0] = response;
                    }
                });
        waitFor(() -> sources[0] != null);
        // The first source is expected to be the uploaded file served under the base URL, for
        // example `<base>/files/<id>.mp4`.
        assertEquals(Request.getBaseUrl() + "/files/" + ids.get(1) + ".mp4", sources[0].getVideos().getList().get(0).getSource());
    }
}
