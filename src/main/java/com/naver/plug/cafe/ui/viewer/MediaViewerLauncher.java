package com.naver.plug.cafe.ui.viewer;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.adapter.MediaDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the media viewer on the host's window.
 */
public class MediaViewerLauncher {
    private static final String TAG = "com.naver.glink.image-viewer";

    /** Opens the viewer on a fixed list of media at one of them. */
    public static void show(MediaViewerDialog.From from, final List<ArticleMedia> mediaList, int startIndex) {
        // Copied so later changes to the caller's list do not change what the viewer pages
        // through.
        final List<ArticleMedia> media = new ArrayList<>(mediaList);
        // Built on the SDK's context, not the caller's.
        show(MediaViewerDialog.create(GlinkSdk.getContext(), from, new MediaDataSource() {
            @Override
            public ArticleMedia getMedia(int position) {
                return media.get(position);
            }

            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public void setListener(DataChangeListener listener) {
                // a fixed list never changes
            }
        }, startIndex));
    }

    public static void show(MediaViewerDialog dialog) {
        // Every viewer is shown under this one tag.
        dialog.show(TAG);
    }
}
