/*
 * Wraps the post from a board-post response and turns it into the adapter's row list: a header
 * row, one row per content block in content order, then a footer row. setTranslation stores a
 * translated copy of the post. showTranslation then swaps the text rows of an already built list
 * between translated and original texts, pairing them by their order among text blocks, and
 * translationShown records which of the two the rows hold.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.util.ArrayList;
import java.util.List;

/**
 * A lounge post as the article view lists it: the header, one row per content block, the
 * footer; and its translation, once asked for, shown in place of the text rows.
 */
public class ArticleData {

    private final Post post;
    /**
     * Null until setTranslation runs, which is exactly what hasTranslation reports.
     */
    private Post translation;
    private boolean translationShown;

    public ArticleData(MootResponses.MootBoardPostResponse response) {
        this.post = response.data;
    }

    public Post getPost() {
        return post;
    }

    public List<Post.Content> getContents() {
        return post.getContents();
    }

    /**
     * Casts the long board number to int; the header uses it to open the board's tab.
     */
    public int getMenuId() {
        return (int) post.getBoardNo();
    }

    public int getPostNo() {
        return (int) post.getPostNo();
    }

    /**
     * The header takes row 0, so content i lands in row i+1; an empty content list gives just the
     * header and the footer.
     */
    List<ArticleAdapter.ListItem> buildItems() {
        List<ArticleAdapter.ListItem> items = new ArrayList<>();
        items.add(new ArticleAdapter.ListItem(ArticleAdapter.TYPE_HEADER, post));
        for (Post.Content content : post.getContents()) {
            items.add(toItem(content));
        }
        items.add(new ArticleAdapter.ListItem(ArticleAdapter.TYPE_FOOTER, post));
        return items;
    }

    /**
     * TEXT, VIDEO, POLL and SNIPPET cast the block's getContent() value, while PHOTO, GIPHY and
     * MEME cast the block itself, so a block whose class does not match its type throws
     * ClassCastException. Any other type becomes a not-supported row that carries the raw block.
     */
    private static ArticleAdapter.ListItem toItem(Post.Content content) {
        switch (content.getContentType()) {
            case TEXT:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_TEXT, new MootText((String) content.getContent()));
            case PHOTO:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_IMAGE, new MootPhoto((Post.PhotoContent) content));
            case GIPHY:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_IMAGE, new MootGiphy((Post.GiphyContent) content));
            case MEME:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_IMAGE, new MootMeme((Post.MemeContent) content));
            case VIDEO:
                Post.Content.Video video = (Post.Content.Video) content.getContent();
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_VIDEO, new VideoAttachment(video.getVideoId(), video.getImageUrl()));
            case POLL:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_VOTE, new MootPoll((Post.Content.Poll) content.getContent()));
            case SNIPPET:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_SNIPPET, new MootSnippet((Post.Content.Snippet) content.getContent()));
            default:
                return new ArticleAdapter.ListItem(ArticleAdapter.TYPE_NOT_SUPPORTED, content);
        }
    }

    boolean hasTranslation() {
        return translation != null;
    }

    boolean isTranslationShown() {
        return translationShown;
    }

    void setTranslation(MootResponses.MootTranslatePost translated) {
        translation = translated.data;
    }

    /** Puts the translated (or the original) text into the text rows, block by block. */
    void showTranslation(List<ArticleAdapter.ListItem> items, boolean show) {
        // The flag is set before any row changes, so it follows the request even when no text row
        // is found.
        translationShown = show;
        // With show true this reads the stored translation, so setTranslation must have run first.
        List<Post.Content> texts = textsOf(show ? translation : post);
        int next = 0;
        // Walks the rows and the texts together. For rows header, text, image, text, footer and
        // texts t0, t1, row 1 gets t0 and row 3 gets t1. The loop stops when either list runs out,
        // so extra texts are dropped and extra text rows keep what they held.
        for (int i = 0; i < items.size() && next < texts.size(); i++) {
            if (items.get(i).type == ArticleAdapter.TYPE_TEXT) {
                items.set(i, new ArticleAdapter.ListItem(ArticleAdapter.TYPE_TEXT,
                        new MootText((String) texts.get(next++).getContent())));
            }
        }
    }

    private static List<Post.Content> textsOf(Post source) {
        List<Post.Content> texts = new ArrayList<>();
        for (Post.Content content : source.getContents()) {
            // Keeps only TEXT blocks, in content order, so they line up with the TEXT rows that
            // buildItems made.
            if (content.getContentType() == Post.Content.TYPE.TEXT) {
                texts.add(content);
            }
        }
        return texts;
    }
}
