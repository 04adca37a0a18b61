package com.naver.plug.cafe.api.response;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of all photos or all videos; metadata is the cursor of the next page.
 */
public class ArticleResponse extends Response {
    /**
     * Pass lastArticleId and lastAttachId back to requestImages or requestVideos, and stop when
     * isLast is true.
     */
    public MediaPageCursor metadata;
    private List<ArticleMedia> media;

    public static class MediaPageCursor {
        public boolean isLast;
        public int lastArticleId;
        public int lastAttachId;
        public int totalCount;
    }

    public List<ArticleMedia> getMediaList() {
        // A fresh empty list when media is missing, so adding to it does not change this response.
        return media == null ? new ArrayList<ArticleMedia>() : media;
    }
}
