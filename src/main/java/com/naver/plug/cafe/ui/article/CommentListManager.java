/*
 * Builds the list rows of one article and holds its loaded comment rows, splicing them into or out
 * of the adapter's list. buildItems gives the header, one row per content part by type, then the
 * footer. setResponse fills the comment rows and marks them loaded. setExpanded takes the caller's
 * current rows and inserts the comment rows after the footer, or removes them. The same ListItem
 * objects are kept, so a later removeAll can match them in the list.
 */
package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an article (header, its text, image and video parts, footer) and, once loaded, its
 * latest comments, shown under the footer while expanded.
 */
public class CommentListManager {
    private final ArticleData article;
    /**
     * These are the rows handed to the adapter list; setExpanded removes them again by matching
     * them with removeAll.
     */
    private final List<ArticleAdapter.ListItem> previewItems = new ArrayList<>();
    private boolean loaded;
    private boolean expanded;

    public CommentListManager(ArticleData article) {
        this.article = article;
    }

    public ArticleData getArticle() {
        return article;
    }

    List<ArticleAdapter.ListItem> buildItems() {
        List<ArticleAdapter.ListItem> items = new ArrayList<>();
        items.add(new ArticleAdapter.ListItem(ArticleAdapter.VIEW_TYPE_HEADER, article));
        // Null contents still give the header and footer rows.
        if (article.contents != null) {
            for (ArticleData.Content content : article.contents) {
                if (ArticleData.Content.TYPE_IMAGE.equals(content.type)) {
                    items.add(new ArticleAdapter.ListItem(ArticleAdapter.VIEW_TYPE_IMAGE, new ImageAttachment(content.imageUrl)));
                } else if (ArticleData.Content.TYPE_VIDEO.equals(content.type)) {
                    items.add(new ArticleAdapter.ListItem(ArticleAdapter.VIEW_TYPE_VIDEO, new VideoAttachment(content.vid, content.thumbnail)));
                } else {
                    items.add(new ArticleAdapter.ListItem(ArticleAdapter.VIEW_TYPE_TEXT, new Text(content.text)));
                }
            }
        }
        items.add(new ArticleAdapter.ListItem(ArticleAdapter.VIEW_TYPE_FOOTER, article));
        return items;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setResponse(CommentListResponse response) {
        // Replaces the held rows. A null result still marks the manager loaded, with zero comment
        // rows.
        previewItems.clear();
        if (response.result != null) {
            for (PostedComment comment : response.result.commentList) {
                previewItems.add(new ArticleAdapter.ListItem(comment));
            }
        }
        loaded = true;
    }

    /** Puts the latest comments right under the footer, or takes them away. */
    void setExpanded(List<ArticleAdapter.ListItem> items, boolean expanded) {
        // Removing first means expanding twice does not insert the comments twice, and collapsing
        // just leaves them out.
        items.removeAll(previewItems);
        if (expanded) {
            int footer = 0;
            // Finds the footer's index; with no footer the loop ends at items.size().
            while (footer < items.size() && items.get(footer).type != ArticleAdapter.VIEW_TYPE_FOOTER) {
                footer++;
            }
            // Inserts right after the footer, clamped to the end. For example, header, text,
            // footer gives footer 2, so the comments go in at 3. With no footer, footer + 1 is
            // past the size, so they go at the end.
            items.addAll(Math.min(footer + 1, items.size()), previewItems);
        }
        this.expanded = expanded;
    }
}
