/*
 * Receives the Uri produced by ImageCompressTask and passes it to the write view's handleImageUri;
 * unlike ImageUploadUriListener it carries no attachment or image list.
 */
package com.naver.plug.moot.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageCompressTask;

final class WriteUriListener implements ImageCompressTask.UriCallback {
    private final MootWriteFragmentView view;

    private WriteUriListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static ImageCompressTask.UriCallback create(MootWriteFragmentView view) {
        return new WriteUriListener(view);
    }

    @Override
    public void onUriReady(Uri uri) {
        view.handleImageUri(uri);
    }
}
