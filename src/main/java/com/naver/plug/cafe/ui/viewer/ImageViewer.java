package com.naver.plug.cafe.ui.viewer;

import com.naver.plug.cafe.api.response.ArticleMedia;

import java.util.Collections;

/**
 * Shows one image (e.g. a profile photo) in the media viewer.
 */
public class ImageViewer {

    /**
     * Wraps the url as a single image item, so the viewer opens at index 0 with nothing to page
     * to.
     */
    public static void open(String url) {
        ArticleMedia media = new ArticleMedia();
        media.type = ArticleMedia.TYPE_IMAGE;
        media.imageUrl = url;
        MediaViewerLauncher.show(MediaViewerDialog.From.PROFILE, Collections.singletonList(media), 0);
    }
}
