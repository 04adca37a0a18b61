/*
 * Checks two upload paths. For a cafe image, getUploadInfo is refused while signed out; after
 * signing in, a member uploads a temporary file with the returned info and reads the same bytes
 * back from the result URL. For a profile image, the upload is refused while signed out. After
 * signing in, the image path the upload returns becomes the member's profile image.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.cafe.api.upload.ImageUploadResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** CafeRequests and MootRequests: an image upload and a profile image upload; an error reaches the listener. */
public class UploadRequestsTest extends AgainstCommunityServer {
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 1, 2, (byte) 0xff};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadedImageIsServedBack() throws IOException {
        File file = folder.newFile("photo.png");
        Files.write(file.toPath(), IMAGE);
        assertTrue(failure(CafeRequests.getUploadInfo()).isLoginError());

        signIn("visitor");
        // The upload info from the inner success call goes straight into uploadImage, so a failure
        // in that call stops the test before the upload starts.
        ImageUploadResult result = success(CafeRequests.uploadImage(success(CafeRequests.getUploadInfo()), file));
        assertArrayEquals(IMAGE, fetch(result.url));
    }

    @Test
    public void profileImageUploadChangesTheProfile() throws IOException {
        File file = folder.newFile("face.png");
        Files.write(file.toPath(), IMAGE);
        assertTrue(failure(MootRequests.uploadProfileImage(null, file)).isLoginError());

        signIn("visitor");
        ImageUploadResponse uploaded = success(MootRequests.uploadProfileImage(success(MootRequests.getInstance()), file));
        assertEquals(uploaded.imagePath, success(ProfileRequests.getMyProfile()).profileImage);
    }

    /**
     * Reads the served file over a plain URL connection in 1 KB chunks until the end of the
     * stream; try-with-resources closes the connection.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
