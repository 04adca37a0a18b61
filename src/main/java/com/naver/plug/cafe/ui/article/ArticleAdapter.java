/*
 * List adapter for an article screen. The article body rows (header, text, image, video, footer)
 * come first, then a comments header with comment and reply rows, and one extra trailing row after
 * all of them. Rows live in items as ListItem objects. Comment pages are merged in by
 * setCommentPage, and single comments are added, replaced or removed by looking up their
 * commentNo. showReplies mode groups replies under their parent comment and loads more by cursor.
 * flatMode, always its opposite, lists comments as given, loads earlier pages by prevPage and
 * drops the comments header once every page is in. Each comment row keeps a TranslationState in
 * ListItem.extra, carried over on replacement only while the content is unchanged. The fragment
 * view is held weakly, so binds and clicks may see null.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.comment.CommentResultResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCount;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.ui.article.viewholder.CommentViewHolder;
import com.naver.plug.cafe.ui.article.viewholder.FooterViewHolder;
import com.naver.plug.cafe.ui.article.viewholder.HeaderViewHolder;
import com.naver.plug.cafe.ui.article.viewholder.ImageViewHolder;
import com.naver.plug.cafe.ui.article.viewholder.VideoViewHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    public static final int MAX_PREVIEW_COMMENTS = 3;

    /**
     * Types run 0 to 9 and must stay below getViewTypeCount's 10, since a BaseAdapter's view types
     * must fall in [0, count).
     */
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_IMAGE = 2;
    static final int VIEW_TYPE_VIDEO = 3;
    static final int VIEW_TYPE_FOOTER = 4;

    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_REPLY = 7;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 8;
    private static final int VIEW_TYPE_EMPTY_SPACE = 9;

    private final Context context;
    private final boolean showReplies;
    /**
     * Always the negation of showReplies; both names are kept so each branch reads in its own
     * terms.
     */
    private final boolean flatMode;

    private final WeakReference<ArticleFragmentView> fragmentViewRef;
    /**
     * Null until setArticle or initItems runs; getCount reports 0 while it is null.
     */
    private List<ListItem> items;
    private CommentListManager commentListManager;
    /**
     * Non-null while a comment fetch is in flight; loadComments ignores calls until it is cleared.
     */
    private Request<CommentListResponse> pendingRequest;
    /**
     * Null means no count has arrived yet; setCommentPage in flatMode treats null as "first page"
     * and rebuilds items from scratch.
     */
    private CommentCount commentCount;
    private CommentPage commentPage;
    /**
     * Running total of comments received across pages, used by getPageSize to work out what
     * remains.
     */
    private int loadedCommentCount;
    private boolean reacted;
    /**
     * -1 until setReaction supplies a real count; it is passed as-is to the footer.
     */
    private int reactionCount = -1;
    private String cafeType;

    ArticleAdapter(Context context, ArticleFragmentView fragmentView, boolean showReplies) {
        this.context = context;
        this.fragmentViewRef = new WeakReference<>(fragmentView);
        this.showReplies = showReplies;
        this.flatMode = !showReplies;
    }

    /**
     * Replaces every row with those built from the article and resets the comment count state;
     * profileInfo must be non-null because cafeType is read from it.
     */
    void setArticle(ArticleData article, Responses.ProfileInfo profileInfo) {
        commentListManager = new CommentListManager(article);
        items = commentListManager.buildItems();
        commentCount = null;
        loadedCommentCount = 0;
        notifyDataSetChanged();
        cafeType = profileInfo.cafeType;
    }

    /**
     * Once comments are loaded, each call only toggles expansion with no request; the first call
     * fetches with ratingScore and expands on success.
     */
    void loadComments(Context context, int ratingScore) {
        if (pendingRequest != null) {
            return;
        }

        if (commentListManager.isLoaded()) {
            commentListManager.setExpanded(items, !commentListManager.isExpanded());
            notifyDataSetChanged();
            return;
        }

        pendingRequest = CommentRequests.getComments(ratingScore);
        pendingRequest.execute(context, new RequestListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                commentListManager.setResponse(response);
                commentListManager.setExpanded(items, true);
                notifyDataSetChanged();
            }

            @Override
            public void onFinally(CommentListResponse response, PlugError error) {
                // Clearing the guard here lets a later call retry after the request ends.
                pendingRequest = null;
            }
        });
    }

    /**
     * A cached translation, or a comment with no source text, just flips the shown state;
     * otherwise the text is fetched, stored and shown. For example, prefixes ["A"] and result "b"
     * store "Ab".
     */
    void translateComment(Context context, final PostedComment comment) {
        final int pos = indexOfComment(comment.commentNo);
        if (pos == -1) {
            return;
        }

        // The cast holds because indexOfComment returns only comment or reply rows, and both
        // ListItem comment constructors always set a TranslationState.
        final TranslationState state = (TranslationState) getItemExtra(pos);
        if (!TextUtils.isEmpty(state.translatedText) || TextUtils.isEmpty(comment.getTranslationSource())) {
            state.translated = !state.translated;
            notifyDataSetChanged();
        } else {
            CommentRequests.translate(comment.getTranslationSource()).execute(context, new RequestListener<Responses.TranslationResponse>() {
                @Override
                public void onSuccess(Responses.TranslationResponse response) {
                    state.translated = true;
                    List<String> lang = comment.getTranslationPrefixes();
                    // A null result becomes an empty string, so no "null" text is ever
                    // concatenated.
                    String trans = response.result == null ? "" : response.result;
                    state.translatedText = !lang.isEmpty() ? (lang.get(0) + trans) : trans;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Resets the count state but keeps any existing rows; only a null list is created, seeded with
     * bestComment when one is given.
     */
    void initItems(PostedComment bestComment) {
        commentCount = null;
        loadedCommentCount = 0;
        if (items == null) {
            items = new ArrayList<>();
            if (bestComment != null) {
                items.add(new ListItem(bestComment));
            }
        }
    }

    /**
     * The new comment is appended at the very end of items, and the count is taken from the
     * response.
     */
    void addNewComment(CommentResultResponse response) {
        commentCount = response.result.count;
        items.add(new ListItem(response.result.comment));
        notifyDataSetChanged();
    }

    void setReaction(ReactionInfo reaction) {
        reactionCount = reaction.count;
        reacted = reaction.isReacted;
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored. Each page is inserted directly after the comments header, so a later
     * page lands above the rows already there. Example: a first page [c3, c4] then an earlier page
     * [c1, c2] gives header, c1, c2, c3, c4.
     */
    void setCommentPage(CommentPage commentPage) {
        if (commentPage == null) return;
        this.commentPage = commentPage;

        // In flatMode the first page after a reset discards the current rows and starts from the
        // page's parent comment, if any.
        if (flatMode && commentCount == null) {
            items = new ArrayList<>();
            if (commentPage.parent != null) {
                items.add(new ListItem(commentPage.parent));
            }
        }

        commentCount = commentPage.count;

        loadedCommentCount += commentPage.commentList.size();

        // With no header yet, the header and this page are appended at the end of items.
        int commentsHeaderIndex = indexOfViewType(VIEW_TYPE_COMMENTS_HEADER);
        if (commentsHeaderIndex == -1) {
            items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            items.addAll(buildCommentItems(commentPage));
        } else {
            items.addAll(commentsHeaderIndex + 1, buildCommentItems(commentPage));
        }

        // In flatMode the header (and its "more" button) is dropped once nothing earlier is left
        // to load.
        if (flatMode && isAllCommentsLoaded()) {
            commentsHeaderIndex = indexOfViewType(VIEW_TYPE_COMMENTS_HEADER);
            if (commentsHeaderIndex != -1) {
                items.remove(commentsHeaderIndex);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * showReplies emits each parent comment followed by its replies; flatMode emits commentList
     * unchanged. Each row's type comes from isReply.
     */
    private List<ListItem> buildCommentItems(CommentPage commentPage) {
        List<PostedComment> comments = showReplies ? commentPage.getParentComments() : commentPage.commentList;
        List<ListItem> retval = new ArrayList<>();
        for (PostedComment comment : comments) {
            retval.add(new ListItem(comment));
            if (showReplies) {
                List<PostedComment> replies = comment.getReplies();
                for (PostedComment reply : replies) {
                    retval.add(new ListItem(reply));
                }
            }
        }
        return retval;
    }

    /**
     * The row is removed and then, for a comment marked deleted, put back at the same spot in
     * flatMode, or in showReplies mode when it still has replies. Example: showReplies with
     * replyCount 2 keeps the row; replyCount 0 removes it.
     */
    void removeCommentResult(CommentResultResponse response) {
        commentCount = response.result.count;
        PostedComment comment = response.result.comment;
        int pos = indexOfComment(comment.commentNo);
        if (pos != -1) {
            items.remove(pos);
            boolean keepDeletedComment = showReplies && comment.replyCount > 0;
            keepDeletedComment |= flatMode;
            if (comment.isDeleted() && keepDeletedComment) {
                items.add(pos, new ListItem(comment));
            }
            notifyDataSetChanged();
        }
    }

    void replaceComment(PostedComment comment) {
        int pos = indexOfComment(comment.commentNo);
        if (pos != -1) {
            // Must run before the remove, because it looks the comment up in the current rows.
            TranslationState extra = findTranslationState(comment);
            items.remove(pos);
            items.add(pos, new ListItem(comment, extra));
            notifyDataSetChanged();
        }
    }

    /**
     * A null comments list means a single row update. Otherwise the comment's row and the reply
     * rows right after it are replaced by the comment plus the given replies. Example: [c5, r1,
     * r2, c6] with comments [r1] becomes [c5, r1, c6].
     */
    void onCommentChange(ArticleFragmentView.CommentChange commentChange) {
        commentCount = commentChange.result;
        if (commentChange.comments == null) {
            replaceComment(commentChange.comment);
            notifyDataSetChanged();
            return;
        }

        List<ListItem> newItems = new ArrayList<>();
        // A deleted comment with no replies left gets no rows, so its whole block disappears;
        // states are read now, while the old rows still exist.
        if (!commentChange.comment.deleted || !commentChange.comments.isEmpty()) {
            newItems.add(new ListItem(commentChange.comment, findTranslationState(commentChange.comment)));
            for (PostedComment reply : commentChange.comments) {
                newItems.add(new ListItem(reply, findTranslationState(reply)));
            }
        }
        int deletedIndex = indexOfComment(commentChange.comment.commentNo);
        if (deletedIndex == -1) {
            return;
        }

        int i;
        // The block ends at the first row that is not a reply, or at the end of the list.
        for (i = deletedIndex + 1; i < items.size(); i++) {
            if (items.get(i).type != VIEW_TYPE_REPLY) {
                break;
            }
        }

        // The range is copied first because subList is a view of items, and removeAll changes
        // items while walking it.
        items.removeAll(new ArrayList<>(items.subList(deletedIndex, i)));
        items.addAll(deletedIndex, newItems);

        notifyDataSetChanged();
    }

    private ArticleFragmentView getFragmentView() {
        return fragmentViewRef.get();
    }

    private int indexOfViewType(int viewType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == viewType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the comment stored in its row, which may differ from the object the caller holds;
     * null when absent.
     */
    PostedComment findComment(int commentNo) {
        int pos = indexOfComment(commentNo);
        return pos == -1 ? null : (PostedComment) items.get(pos).data;
    }

    /**
     * Returns the row right after the comment when that row is a comment or reply, else null; also
     * null when the comment is absent or last.
     */
    private PostedComment findFirstReply(int commentNo) {
        int pos = indexOfComment(commentNo);
        if (pos == -1 || pos >= items.size() - 1) {
            return null;
        }

        ListItem listItem = items.get(pos + 1);
        return (listItem.type == VIEW_TYPE_COMMENT || listItem.type == VIEW_TYPE_REPLY)
                ? (PostedComment) listItem.data : null;
    }

    /**
     * Linear scan over comment and reply rows only; returns the first match or -1.
     */
    private int indexOfComment(int commentNo) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.type == VIEW_TYPE_COMMENT || item.type == VIEW_TYPE_REPLY) {
                PostedComment itemComment = (PostedComment) item.data;
                if (commentNo == itemComment.commentNo) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the row's stored state only if the content is unchanged, so an edited comment starts
     * with a fresh, untranslated state.
     */
    private TranslationState findTranslationState(PostedComment comment) {
        PostedComment currComment = findComment(comment.commentNo);
        if (currComment == null) {
            return null;
        }

        if (!TextUtils.equals(comment.getContent(), currComment.getContent())) {
            return null;
        }

        return (TranslationState) getItemExtra(indexOfComment(comment.commentNo));
    }

    /**
     * Only in flatMode with every page loaded; otherwise null. Collects up to 3 reply-type rows in
     * list order.
     */
    List<PostedComment> getPreviewComments() {
        if (flatMode && isAllCommentsLoaded()) {
            List<PostedComment> comments = new ArrayList<>();
            for (ListItem item : items) {
                if (item.type == VIEW_TYPE_REPLY) {
                    comments.add((PostedComment) item.data);
                }
                if (comments.size() >= 3) {
                    break;
                }
            }
            return comments;
        }
        return null;
    }

    /**
     * showReplies counts what remains against exposeCount; flatMode is done when there is no page
     * model or prevPage is 0.
     */
    private boolean isAllCommentsLoaded() {
        if (commentPage == null) {
            return false;
        }

        return showReplies
                ? getPageSize() <= 0
                : (commentPage.pageModel == null || commentPage.pageModel.prevPage == 0);
    }

    /**
     * showReplies gives min(20, exposeCount - loaded): exposeCount 45 and 20 loaded gives 20, and
     * 40 loaded gives 5. flatMode always gives 20. The value also labels the "more" button.
     */
    private int getPageSize() {
        if (showReplies) {
            int remainCommentCount = commentPage.count.exposeCount - loadedCommentCount;
            return remainCommentCount > 20 ? 20 : remainCommentCount;
        }
        return 20;
    }

    private boolean hasNoComments() {
        // False while no count has arrived, so no empty notice shows before the first page.
        return commentCount != null && commentCount.exposeCount == 0;
    }

    // The position after the last item is a trailing row: an empty-comments notice or a spacer.
    private ListItem getItemAt(int position) {
        if (items.size() == position) {
            // The empty-comments notice appears only in showReplies mode with a known zero count;
            // every other case gets a spacer.
            int vt = hasNoComments() && showReplies ? VIEW_TYPE_EMPTY_COMMENTS : VIEW_TYPE_EMPTY_SPACE;
            return new ListItem(vt, null);
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position).data;
    }

    private Object getItemExtra(int position) {
        return getItemAt(position).extra;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public int getCount() {
        // The +1 is the trailing row built by getItemAt.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates only when there is no recycled view, caching its holder in the view
        // tag. ListView reuses views only within one view type, so setup done at inflate time
        // stays valid.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
                }
                HeaderViewHolder viewHolder = (HeaderViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new HeaderViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                viewHolder.bind(getFragmentView(), commentListManager);
                return convertView;
            }

            case VIEW_TYPE_TEXT: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
                }
                Text text = (Text) getItem(position);
                ((TextView) convertView.findViewById(R.id.text)).setText(text.getText());
                return convertView;
            }

            case VIEW_TYPE_IMAGE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image, parent, false);
                }
                ImageViewHolder viewHolder = (ImageViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ImageViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                viewHolder.bind(getFragmentView(), (ImageAttachment) getItem(position), commentListManager);
                return convertView;
            }

            case VIEW_TYPE_VIDEO: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_video, parent, false);
                }
                VideoAttachment videoAttachment = (VideoAttachment) getItem(position);
                VideoViewHolder viewHolder = (VideoViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new VideoViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                viewHolder.bind(getFragmentView(), videoAttachment, commentListManager);
                return convertView;
            }

            case VIEW_TYPE_FOOTER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
                }
                FooterViewHolder viewHolder = (FooterViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new FooterViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                viewHolder.bind(getFragmentView(), commentListManager, commentCount, reacted, reactionCount, cafeType);
                return convertView;
            }

            case VIEW_TYPE_COMMENTS_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
                }
                // The "Comments" label shows only in showReplies mode.
                convertView.findViewById(R.id.comments_text).setVisibility(showReplies ? View.VISIBLE : View.GONE);
                TextView commentsMore = (TextView) convertView.findViewById(R.id.comments_more);
                commentsMore.setVisibility(isAllCommentsLoaded() ? View.GONE : View.VISIBLE);
                commentsMore.setText(GlinkSdk.getString(R.string.comments_more_view, getPageSize()));
                // The listener is set again on every bind and reads commentPage when clicked, so
                // it always uses the latest page. showReplies loads by cursor, flatMode by
                // prevPage.
                commentsMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getFragmentView() == null) {
                            return;
                        }
                        if (showReplies) {
                            getFragmentView().loadPage(commentPage.getCursor(), -1);
                        } else {
                            getFragmentView().loadPage(-1, commentPage.pageModel.prevPage);
                        }
                    }
                });
                convertView.findViewById(R.id.comments_header_divider).setVisibility(showReplies && isAllCommentsLoaded() ? View.VISIBLE : View.GONE);
                return convertView;
            }

            case VIEW_TYPE_COMMENT:
            case VIEW_TYPE_REPLY: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment, parent, false);
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    // Top-level comments in flatMode get white1; replies, and all rows in
                    // showReplies mode, get white2.
                    convertView.setBackgroundColor(ContextCompat.getColor(context,
                            flatMode && getItemViewType(position) == VIEW_TYPE_COMMENT ? R.color.white1 : R.color.white2));

                    if (getItemViewType(position) == VIEW_TYPE_REPLY) {
                        // Reply rows use a 30dp avatar, and in flatMode their divider is indented
                        // 48dp.
                        DisplayUtils.setSize(convertView.findViewById(R.id.writer_profile_image), DisplayUtils.dpToPx(30.0F), DisplayUtils.dpToPx(30.0F));
                        DisplayUtils.setSize(convertView.findViewById(R.id.writer_profile_image_stroke), DisplayUtils.dpToPx(30.0F), DisplayUtils.dpToPx(30.0F));

                        if (flatMode) {
                            DisplayUtils.setMargins(convertView.findViewById(R.id.comment_divider),
                                    DisplayUtils.dpToPx(48.0F), DisplayUtils.dpToPx(12.0F), -1, -1);
                        }
                    }
                }
                CommentViewHolder viewHolder = (CommentViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new CommentViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                PostedComment comment = (PostedComment) getItem(position);
                // The following row is passed along as this comment's first reply, or null.
                PostedComment reply = findFirstReply(comment.commentNo);
                TranslationState extra = findTranslationState(comment);
                viewHolder.bind(getFragmentView(), comment, reply, showReplies, extra);
                return convertView;
            }

            case VIEW_TYPE_EMPTY_COMMENTS: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false);
                }
                return convertView;
            }

            case VIEW_TYPE_EMPTY_SPACE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
                }
                return convertView;
            }

            default: {
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }
    }

    /**
     * Walks the visible positions with a child index starting at 0, and recycles the holder of
     * each image row. It stops at the first missing child.
     */
    void unbindImageViews(ViewGroup content, int firstVisiblePosition, int lastVisiblePosition) {
        if (content == null) {
            return;
        }
        int i = 0;
        for (int pos = firstVisiblePosition; pos <= lastVisiblePosition; pos++) {
            // The trailing row's data is null, so it never matches.
            if (getItem(pos) instanceof ImageAttachment) {
                View child = content.getChildAt(i);
                if (child == null) {
                    return;
                }
                ImageViewHolder viewHolder = (ImageViewHolder) child.getTag();
                if (viewHolder != null) {
                    viewHolder.recycle();
                }
            }
            i++;
        }
    }

    /**
     * Row model. data is a PostedComment for comment and reply rows, and extra is that row's
     * TranslationState; for other rows extra is null.
     */
    static class ListItem {
        final int type;
        final Object data;
        final Object extra;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            this.extra = null;
        }

        /**
         * A fresh row starts with a new, untranslated state.
         */
        ListItem(PostedComment comment) {
            this.type = comment.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.data = comment;
            this.extra = new TranslationState();
        }

        /**
         * Reuses the carried-over state when one is given, else starts fresh.
         */
        ListItem(PostedComment comment, TranslationState translationState) {
            this.type = comment.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.data = comment;
            this.extra = translationState != null ? translationState : new TranslationState();
        }
    }

    /**
     * translated picks which text is shown; translatedText caches the fetched result and stays
     * null until the first fetch succeeds.
     */
    public static class TranslationState {
        public boolean translated;
        public String translatedText;
    }
}
