/*
 * Checks a lounge photo upload. A signed-in member fetches a photo upload key for the lounge,
 * uploads a temporary PNG file with it, and gets back a URL ending in .png along with the image's
 * width and height. The same upload without authorization fails with a login error.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.responses.UploadedPhoto;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** PhotoRequests: a lounge photo goes to the upload address of its key; an error reaches the listener. */
public class LoungeRequestsTest extends AgainstCommunityServer {
    private static final byte[] PNG_3x2 = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n',
            0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 3, 0, 0, 0, 2, 8, 2, 0, 0, 0};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initSdk() {
        // The SDK is initialised with a set-up activity before each test. Authorization is then
        // cleared again so that each test starts signed out.
        GlinkSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        Request.setAuthorization(null);
    }

    @Test
    public void photoGoesToTheUploadUrlOfItsKey() throws IOException {
        File file = folder.newFile("photo.png");
        Files.write(file.toPath(), PNG_3x2);
        // The member signs in before the key is fetched. The last upload in this test shows that
        // the upload itself is refused without a token.
        signIn("visitor");
        MootResponses.MootPhotoUploadKeyResponse key = success(RequestBuilders.COMMON.get(
                "/lounges/1/photoUploadKey", MootResponses.MootPhotoUploadKeyResponse.class));

        UploadedPhoto photo = success(PhotoRequests.uploadPhoto(key, file));
        assertTrue(photo.url.endsWith(".png"));
        assertEquals(3, photo.width);
        assertEquals(2, photo.height);

        Request.setAuthorization(null);
        assertTrue(failure(PhotoRequests.uploadPhoto(key, file)).isLoginError());
    }
}
