package com.naver.plug.cafe.ui.viewer.video;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;

/**
 * One page of the media viewer: a photo or an inline video.
 */
public interface VideoPlaybackController {

    /**
     * The page's root view; the viewer adds it to the pager and keeps the page, its media and
     * position as tags on it.
     */
    View getView();

    /** Shows the media when its page becomes the visible one; stops it when it no longer is. */
    void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean visible);

    /** Frees the page's resources; the page is not used again. */
    void release();

    /** The page was put into the viewer. */
    void onAttach();
}
