/*
 * Carries an image attachment and an image list across ImageCompressTask's work: when the
 * compressed Uri is ready, the view's handleImageUpload gets the attachment and list captured at
 * creation plus that Uri.
 */
package com.naver.plug.moot.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageCompressTask;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class ImageUploadUriListener implements ImageCompressTask.UriCallback {
    private final MootWriteFragmentView view;
    private final ImageAttachment attachment;
    /**
     * The same list reference given to create, so changes made to it before the Uri arrives are
     * what handleImageUpload sees.
     */
    private final List images;

    private ImageUploadUriListener(MootWriteFragmentView view, ImageAttachment attachment, List images) {
        this.view = view;
        this.attachment = attachment;
        this.images = images;
    }

    public static ImageCompressTask.UriCallback create(MootWriteFragmentView view, ImageAttachment attachment, List images) {
        return new ImageUploadUriListener(view, attachment, images);
    }

    @Override
    public void onUriReady(Uri uri) {
        view.handleImageUpload(attachment, images, uri);
    }
}
