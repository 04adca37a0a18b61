/*
 * Adapts ImageCompressTask's Uri callback for the profile edit dialog view: the Uri that a picked
 * image yields is passed, together with the view stored at creation, to the view's static
 * onImagePicked handler.
 */
package com.naver.plug.moot.ui.profile;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageCompressTask;

/**
 * 프로필 사진 선택 결과(Uri) 콜백
 */
final class ProfileImageSelectListener implements ImageCompressTask.UriCallback {
    private final MootProfileModifyDialogFragmentView dialogView;

    private ProfileImageSelectListener(MootProfileModifyDialogFragmentView dialogView) {
        this.dialogView = dialogView;
    }

    public static ImageCompressTask.UriCallback create(MootProfileModifyDialogFragmentView dialogView) {
        return new ProfileImageSelectListener(dialogView);
    }

    @Override
    public void onUriReady(Uri uri) {
        MootProfileModifyDialogFragmentView.onImagePicked(dialogView, uri);
    }
}
