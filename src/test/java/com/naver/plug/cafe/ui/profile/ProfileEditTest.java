/*
 * Drives the profile editor in the community window against the local server. @Before signs in as
 * visitor and opens the profile tab. It then taps the name header and waits for the nickname
 * field, so each test starts inside the editor. Tests type nicknames that get checked as they are
 * typed, and change the photo through the album pick and the crop editor. Saved data is read back
 * with direct requests to the server. A server-side logout makes a later upload fail, and the
 * logout button ends the session.
 */
package com.naver.plug.cafe.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleFragment;
import com.naver.plug.core.api.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Editing one's profile (nickname check and save, photo pick, crop and upload, logout). */
public class ProfileEditTest extends CommunityWindowTest {
    /**
     * The tab index that clickTab takes for the profile tab.
     */
    private static final int PROFILE_TAB = 0;

    @Before
    public void openOwnProfileEditor() {
        // until the facade adds the host activity's lifecycle fragment itself
        host.getFragmentManager().beginTransaction().add(LifecycleFragment.newInstance(), "plug.sdk.lifecycle").commitNow();
        // The photo change reads from external storage, so the permission is granted before the
        // editor opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signInAs("visitor");
        clickTab(PROFILE_TAB);
        text("Wanderer");
        click(view(R.id.header_mem_name_layout));
        // The editor appears asynchronously, hence the wait for its nickname field.
        waitUntil("the nickname field", () -> findId(R.id.nickname) != null);
    }

    @Test
    public void aNewNicknameAndPhotoShowInTheNextRead() throws IOException {
        // The nickname check runs on the typed text, and its result text must read "available"
        // before saving.
        type(R.id.nickname, "Sailor");
        waitUntil("the check", () -> "available".equals(textOf(R.id.valid_check_text)));
        // the editor opens in crop mode: crop, then save
        changePhoto(Color.BLUE);
        // The test waits for the button to become enabled instead of clicking at once, since it
        // can stay disabled, as it does for a name already in use.
        waitUntil("the confirm button", () -> view(R.id.btn_confirm).isEnabled());
        click(view(R.id.btn_confirm));

        waitUntil("the saved profile", () -> findId(R.id.nickname) == null && "Sailor".equals(textOf(R.id.header_nickname)));
        assertEquals(host.getString(R.string.modify_complete_message), ShadowToast.getTextOfLatestToast());
        // Read straight from the server: the new nickname, and a .png image that is no longer the
        // visitor's default one.
        Responses.MemberProfile saved = request(Request.GET, "/members/me/profile", null, Responses.MemberProfile.class);
        assertEquals("Sailor", saved.nickname);
        assertTrue(saved.profileImage, saved.profileImage.endsWith(".png"));
        assertFalse(saved.profileImage.endsWith("profile_visitor.png"));
    }

    @Test
    public void aNicknameInUseIsRefused() {
        type(R.id.nickname, "keeper");
        // "keeper" is a nickname already held, so the check refuses it and confirm stays disabled.
        waitUntil("the check", () -> "This nickname is already in use.".equals(textOf(R.id.valid_check_text)));
        assertFalse(view(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void aFailedPhotoUploadSaysSo() throws IOException {
        changePhoto(Color.BLUE);
        // the session ends on the server: the next upload is refused
        request(Request.POST, "/logout", null, Responses.AgreementResponse.class);
        // The second photo change runs after the server-side logout, so its upload fails and the
        // failure message shows.
        changePhoto(Color.RED);
        text(host.getString(R.string.image_upload_fail_message));
    }

    /**
     * Expects the editor to be open. It taps the photo, chooses the album, and picks a 300 by 200
     * image of the given colour. It then crops and saves in the photo editor and waits until that
     * editor closes.
     */
    private void changePhoto(int color) throws IOException {
        click(view(R.id.profile_image));
        clickText(host.getString(R.string.photo_album));
        pickPhoto(color, 300, 200);
        waitUntil("the photo editor", () -> findId(R.id.tvDoCrop) != null);
        click(view(R.id.tvDoCrop));
        click(view(R.id.tvSave));
        waitUntil("the editor to close", () -> findId(R.id.tvSave) == null);
    }

    @Test
    public void logoutAsksThenLogsOutAndGoesHome() {
        // Logout asks first, and the confirm button in the dialog carries it out. The test then
        // waits until LoginHelper no longer reports a login, checks the toast, and checks that the
        // editor is gone.
        click(view(R.id.btn_logout));
        click(view(R.id.dialog_confirm));
        waitUntil("the logout", () -> !LoginHelper.getInstance().isLogin(host));
        assertEquals(host.getString(R.string.logout_complete_message), ShadowToast.getTextOfLatestToast());
        assertNull(findId(R.id.nickname));
    }
}
