/*
 * Shows one article with its paged comments, or the replies under one parent comment, as a list
 * screen; a non-null parent comment selects replies mode. newInstance packs the arguments,
 * onCreate reads them back, and onViewCreated wires the list, pull-to-refresh and buttons before
 * calling refresh. Loading runs profile info, then applyArticleResponse, which fetches the article
 * detail, re-enters itself and starts one comment or reply page through executeCommentRequest. The
 * commentRequest field lets only one list request run at a time. @Subscribe handlers react to
 * submitted comments, reply changes, reactions and finished writes. Actions that need a login are
 * deferred through LoggedInListener, which reloads and then resumes them.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.ReactionRequests.ReactionRequest;
import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.CommentResultResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCount;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleFragmentView extends PlugListFragmentView {

    /**
     * One-shot flag from the arguments; onResume opens the comment input once and clears it, so
     * returning to the view does not reopen the input.
     */
    private boolean showCommentEdit;
    /**
     * Set from the arguments and used in every request; bus events carrying another article id are
     * ignored by comparing against it.
     */
    int articleId;
    /**
     * Null until the article detail loads; once set, the permission and member-level getters
     * prefer it over the argument copies below. In the replies view it is only set after a
     * login-triggered reload, because loadArticle skips the detail request there.
     */
    ArticleData articleInfo;
    /**
     * Non-null means this is the replies view for that comment; it is rebuilt from its JSON
     * argument in onCreate.
     */
    private PostedComment parentComment;
    /**
     * Argument copies of the article's permissions, used as fallbacks while articleInfo is null;
     * they default to false, false, "" and -1 when no article was passed.
     */
    private boolean likeable;
    private boolean commentWritable;
    private String commentAuthDesc;
    private int cafeMemberLevel;
    /**
     * Holds a short reply page while the previous page is fetched; the earlier page's list is then
     * extended with these entries.
     */
    private List<PostedComment> pendingComments;

    private SwipeRefreshLayout swipeRefresh;
    private TextInputFragmentView commentInput;
    private CommentInputPresenter commentPresenter;
    View backButton;
    View commentWriteButton;
    /**
     * Kept so onPause can remove the same listener instance that onResume registered.
     */
    private PlugFragmentManager.OnStackChangedListener fragmentListener;
    private ArticleAdapter adapter;

    /**
     * The in-flight comment or reply list request. While it is non-null, executeCommentRequest
     * drops new requests; it is cleared on success, on failure, or cancelled by a full refresh.
     */
    private Request<CommentListResponse> commentRequest;

    /**
     * Opens a top-level article view with no cached article data, so permissions read as false
     * until the detail loads.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId) {
        return newInstance(context, articleId, null, null, false);
    }

    /**
     * Article fields are copied only when an article is given; otherwise onCreate falls back to
     * its defaults. The parent comment is serialized to a JSON string so it can travel inside the
     * Bundle, and onCreate parses it back with Gson.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId, ArticleData article, PostedComment parent, boolean showCommentEdit) {
        ArticleFragmentView fragment = new ArticleFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        if (article != null) {
            bundle.putBoolean("com.naver.glink.ARG_IS_LIKEABLE", article.isLikeable);
            bundle.putBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", article.isCommentWritable);
            bundle.putString("com.naver.glink.ARG_COMMENT_AUTH_DESC", article.commentAuthDesc);
            bundle.putInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", article.cafeMemberLevel);
        }
        if (parent != null) {
            bundle.putString("com.naver.glink.ARG_PARENT_COMMENT_JSON", parent.toJsonString());
        }
        bundle.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Matches the level exactly: 999 and 99 each show their own icon, and any other value uses
     * GONE so the icon also takes no space.
     */
    public static void setStaffIconResource(ImageView view, int level) {
        switch(level) {
            case 999:
                view.setImageResource(R.drawable.pl_icon_pfmaster);
                view.setVisibility(View.VISIBLE);
                break;
            case 99:
                view.setImageResource(R.drawable.pl_icon_pfstaff);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }

    public ArticleFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its Java default, so articleId stays 0 and the view
        // runs in top-level mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            articleId = bundle.getInt("com.naver.glink.ARG_ARTICLE_ID");
            String parentJson = bundle.getString("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            if (parentJson != null) {
                parentComment = new GsonBuilder().create().fromJson(parentJson, PostedComment.class);
            }
            likeable        = bundle.getBoolean("com.naver.glink.ARG_IS_LIKEABLE", false);
            commentWritable = bundle.getBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", false);
            commentAuthDesc = bundle.getString("com.naver.glink.ARG_COMMENT_AUTH_DESC", "");
            // -1 marks that no article data was passed; getCafeMemberLevel returns it until
            // articleInfo loads.
            cafeMemberLevel = bundle.getInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", -1);
            showCommentEdit = bundle.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replies view and article view use different background colors, chosen by whether a
        // parent comment exists.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), isTopLevel() ? R.color.white1 : R.color.white2));
        // The adapter gets this view and the mode, and the field keeps it for the comment, page
        // and reaction updates below.
        setListAdapter(adapter = new ArticleAdapter(getContext(), this, isTopLevel()));

        // Records the press position on ACTION_DOWN. On ACTION_UP it hides an attached comment
        // input when either axis moved less than 5 pixels; for example, down at (100,100) and up
        // at (103,300) gives an X difference of 3 and hides it. Returning false lets the list
        // still scroll and handle clicks.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInput != null
                            && commentInput.isAttachedToWindow()
                            && (Math.abs(downX - event.getX()) < 5 || Math.abs(downY - event.getY()) < 5)) {
                        hideCommentInput();
                    }
                }
                return false;
            }
        });

        // When a row moves to the scrap heap, its holder is recycled if the tag is a
        // RecyclableHolder. Exceptions are only logged, so a failing recycle cannot break list
        // scrolling.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    recycleView(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }

            private void recycleView(View view) {
                if (view == null) {
                    return;
                }

                Object tag = view.getTag();
                if (tag instanceof RecyclableHolder) {
                    ((RecyclableHolder) tag).recycle();
                }
            }

        });

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // A swipe reloads without the progress dialog because the swipe spinner is already
        // showing; applyArticleResponse stops the spinner when it reaches its end.
        swipeRefresh.setOnRefreshListener(() -> {
            hideCommentInput();
            loadArticle(false);
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> PostNavigator.popLastChild());

        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkSdk.getTheme().setThemedDrawable(commentWriteButton, R.drawable.cf_btn_flcomment);
        // Comment id -1 marks a new comment, and getParentCommentNo supplies -1 at top level, or
        // the parent's number in the replies view.
        commentWriteButton.setOnClickListener(
                v -> openCommentInput(Comment.newComment(-1, articleId, getParentCommentNo(), null)));

        // The input view and presenter are created once per view creation. The From value tags
        // each SubmitEvent so onCommentInput can tell which mode submitted it.
        commentInput = TextInputFragmentView.newInstance(getContext());
        commentPresenter = new CommentInputPresenter(
                commentInput,
                isTopLevel() ? CommentInputPresenter.From.ARTICLE : CommentInputPresenter.From.REPLIES);

        // Starts the first load with the progress dialog shown.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        // The floating write button never shows in the replies view.
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);

        PlugFragmentManager fm = PlugFragmentManager.getInstance();
        // Re-evaluates both buttons on each stack change, hiding them while a text input fragment
        // is on the stack.
        fm.addListener(fragmentListener = () -> {
            // hide the buttons while the text input is on top
            boolean inputShowing = TextInputFragmentView.hasInputFragment(fm);
            backButton.setVisibility(inputShowing ? View.GONE : View.VISIBLE);
            commentWriteButton.setVisibility(!hasParentComment() && !inputShowing ? View.VISIBLE : View.GONE);
        });

        // The flag is cleared before opening the input, so a later resume does not open it again.
        if (showCommentEdit) {
            showCommentEdit = false;
            openCommentInput(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideCommentInput();
        // Removes the listener registered in onResume, so a paused view no longer toggles its
        // buttons.
        PlugFragmentManager.getInstance().removeListener(fragmentListener);
    }

    final boolean hasParentComment() {
        return parentComment != null;
    }
   
    private boolean isTopLevel() {
        return !hasParentComment();
    }

    /**
     * These three getters prefer the loaded article and fall back to the argument copies before it
     * arrives.
     */
    private boolean canLike() {
        return articleInfo == null ? likeable : articleInfo.isLikeable;
    }

    private boolean cannotWriteComment() {
        return articleInfo == null ? !commentWritable : !articleInfo.isCommentWritable;
    }

    private int getCafeMemberLevel() {
        return articleInfo == null ? cafeMemberLevel : articleInfo.cafeMemberLevel;
    }

    /**
     * Returns -1 at top level; the value is passed as the parent number in newComment and
     * replyList.
     */
    int getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    @Override
    public void refresh() {
        loadArticle(true);
    }

    /**
     * Profile info is fetched first and handed to applyArticleResponse, which passes it to
     * adapter.setArticle. A failure shows the list's error state.
     */
    private void loadArticle(final boolean showProgress) {
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                applyArticleResponse((Responses.ProfileInfo) response, hasParentComment(), true, showProgress, null);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    /**
     * Has three branches. parentOnly resets the list to the parent comment and loads its last
     * reply page. A missing article or refreshAll fetches the detail, stores it and re-enters with
     * refreshAll false. Otherwise it binds the article, loads comments and sends the read stat.
     * onDone and stopping the spinner run only after a branch that did not return early.
     */
    private void applyArticleResponse(final Responses.ProfileInfo info, boolean parentOnly, boolean refreshAll, final boolean showProgress, final Runnable onDone) {
        // Cancelling lets executeCommentRequest accept the new load and stops an older list from
        // landing after the refresh.
        if (refreshAll && commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }

        if (parentOnly) {
            adapter.initItems(parentComment);
            // Starts at the page the parent reports as its last; a short page there pulls in the
            // page before it (see executeCommentRequest).
            loadReplyPage(parentComment.getLastReplyPage());
        } else if (articleInfo == null || refreshAll) {
            ArticleRequests.articleDetail(articleId).showProgress(showProgress).execute(getContext(), new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    onArticleLoaded((ArticleData) response);
                }

                public void onArticleLoaded(ArticleData article) {
                    hideError();
                    articleInfo = article;
                    // This re-enters with articleInfo now set and refreshAll false: the replies
                    // view reloads its parent and replies, the article view takes the final
                    // branch (bind the article, load page -1 of comments, send the read stat);
                    // then onDone runs.
                    applyArticleResponse(info, hasParentComment(), false, false, onDone);
                }

                @Override
                public void onFailure(PlugError error) {
                    showError(error);
                }
            });
            // Returns early so onDone and stopping the spinner happen in the re-entered call,
            // after the detail has arrived.
            return;
        } else {
            adapter.setArticle(articleInfo, info);
            // Requests comment page -1 for the freshly bound article.
            loadCommentPage(-1);
            sendArticleStat();
        }

        // onDone runs as soon as the comment load has been started, without waiting for the
        // comment list listener.
        if (onDone != null) onDone.run();
        swipeRefresh.setRefreshing(false);
    }

    @Subscribe
    public void onWriteCompleted(WriteFragmentView.WriteCompletedEvent event) {
        refresh();
    }

    private void loadCommentPage(int page) {
        executeCommentRequest(CommentRequests.commentList(articleId, page));
    }

    private void loadReplyPage(int page) {
        executeCommentRequest(CommentRequests.replyList(articleId, getParentCommentNo(), page));
    }

    /**
     * Only one list request runs at a time: while one is in flight, a new one is dropped, not
     * queued. For example, a page tap during a refresh does nothing.
     */
    private void executeCommentRequest(Request<CommentListResponse> rq) {
        if (commentRequest != null) {
            return;
        }

        commentRequest = rq;
        commentRequest.execute(getContext(), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onCommentListLoaded((CommentListResponse) response);
            }

            public void onCommentListLoaded(CommentListResponse list) {
                // A response without a result only releases the guard and leaves the list
                // unchanged.
                if (list.result == null) {
                    commentRequest = null;
                    return;
                }

                CommentPage result = list.result;

                // in the replies view, a short page is completed with the previous page's replies
                if (hasParentComment() && !result.isFirstPage()
                        && result.commentList.size() < 20) {
                    pendingComments = list.result.commentList;
                    // The guard is cleared before requesting the previous page; otherwise that
                    // request would be dropped.
                    commentRequest = null;
                    loadReplyPage(list.result.pageModel.prevPage);
                    return;
                }

                if (pendingComments != null) {
                    // The held replies go after the earlier page's entries, keeping the
                    // older-to-newer order.
                    result.commentList.addAll(pendingComments);
                    pendingComments = null;
                }

                adapter.setCommentPage(result);
                commentRequest = null;
            }

            @Override
            public void onFailure(PlugError error) {
                 // A failed load only releases the guard, so the next page request can run.
                 commentRequest = null;
            }
        });
    }

    /**
     * Checks run in this order: a top-level view needs the article loaded, the user must be logged
     * in, and writing must be allowed. The login path stores the same comment in a
     * LoggedInListener, which reopens the input after the reload.
     */
    private void openCommentInput(Comment comment) {
        if (isTopLevel() && articleInfo == null) {
            return;
        }

        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forComment(this, comment))
                    .setMessage(getResources().getString(R.string.need_login), null).start();
            return;
        }

        if (cannotWriteComment()) {
            // The replies view reads the argument copy because articleInfo may still be null
            // there; an empty description falls back to the generic permission message.
            String authDesc = isTopLevel() ? articleInfo.commentAuthDesc : commentAuthDesc;
            authDesc = TextUtils.isEmpty(authDesc) ? getStringById(R.string.comment_write_permission_error) : authDesc;
            AlertDialogFragmentView.message(getContext(), authDesc).show();
            return;
        }

        // The member level comes from the loaded article, or from the argument copy before it
        // loads.
        commentPresenter.show(comment, getCafeMemberLevel());
    }

    public void hideCommentInput() {
        // Only dismisses when the input is visible, so it can be called freely before other
        // actions.
        if (commentInput.getVisibility() == View.VISIBLE) {
            commentInput.dismissInput();
        }
    }

    public void onCommentClicked(int position, boolean parent) {
        // The adapter maps the row position to a comment; null means the row holds no comment and
        // the click is ignored.
        PostedComment selected = adapter.findComment(position);
        if (selected == null) return;

        onCommentSelected(selected, parent);
    }

    /**
     * In the replies view, choosing the parent opens a plain reply, and choosing any other reply
     * opens a reply that mentions its author. At top level it opens the replies page, except when
     * the reply action was used by a logged-in user who may not write, who sees the permission
     * message instead.
     */
    public void onCommentSelected(PostedComment selected, boolean parentClicked) {
        if (hasParentComment()) {
            // comment or reply button in replies page
            if (selected.commentNo == getParentCommentNo()) {
                openCommentInput(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            } else {
                openCommentInput(Comment.newComment(-1, articleId, getParentCommentNo(), selected.userIdNo, selected.userName));
            }
        } else {
            // open replies page
            if (parentClicked && cannotWriteComment() && LoginHelper.getInstance().isLogin(getContext())) {
                String authDesc = TextUtils.isEmpty(articleInfo.commentAuthDesc) ?
                        getStringById(R.string.comment_write_permission_error) : articleInfo.commentAuthDesc;
                AlertDialogFragmentView.message(getContext(), authDesc).show();
                return;
            }

            hideCommentInput();
            // Passes the article, the chosen comment and whether the reply action was used to the
            // replies page.
            PostNavigator.openReplies(articleId, articleInfo, selected, parentClicked);
        }
    }

    /**
     * The adapter supplies both page numbers, and the mode decides which one is used.
     */
    void loadPage(int parentPage, int replyPage) {
        hideCommentInput();
        if (isTopLevel()) {
            loadCommentPage(parentPage);
        } else {
            loadReplyPage(replyPage);
        }
    }

    /**
     * Comment menus never offer report; edit and delete route through their own confirm or input
     * flows.
     */
    public void showCommentMenu(View anchor, PostedComment comment) {
        hideCommentInput();
        PopupMenus.show(anchor, R.menu.article_more_actions, item -> {
            if (item.getItemId() == R.id.contents_edit) {
                editComment(comment);
            } else if (item.getItemId() == R.id.contents_delete) {
                deleteComment(comment);
            }
            return true;
        }).getMenu().findItem(R.id.contents_report).setVisible(false);
    }

    private void editComment(PostedComment comment) {
        // Keeps the existing comment number as the id, so onCommentInput treats the submission as
        // an edit and replaces the comment rather than adding one. The mention is kept and the old
        // content is prefilled.
        Comment newComment = Comment.newComment(comment.commentNo, articleId, getParentCommentNo(), comment.getMentionedUserIdNo(), comment.getMentionedUserName());
        newComment.content = comment.getContent();
        openCommentInput(newComment);
    }

    @Subscribe
    public void onCommentInput(CommentInputPresenter.SubmitEvent input) {
        if (input.result == null) {
            return;
        }

        if (input.comment.articleId != articleId) {
            return;
        }

        if (input.comment.id != -1) {
            adapter.replaceComment(input.result.result.comment);
        } else {
            if (isTopLevel() && input.from == CommentInputPresenter.From.ARTICLE
                    || hasParentComment() && input.from == CommentInputPresenter.From.REPLIES) {
                adapter.addNewComment(input.result);
                getListView().postDelayed(() -> getListView().setSelection(getListView().getCount() - 1), 100);
            }
            applyCommentResult(input.result);
        }
    }

    /**
     * Only the replies view acts. It picks the root comment, which is either the result itself or
     * its parent, refreshes it in the list, and posts a CommentChange with preview replies and
     * counts for the article view to apply.
     */
    private void applyCommentResult(CommentResultResponse result) {
        if (hasParentComment()) {
            PostedComment comment = result.result.comment.isRootComment() ? result.result.comment : result.result.parent;
            adapter.replaceComment(comment);

            CommentChange change = new CommentChange();
            change.articleId = articleId;
            change.comment = comment;
            change.comments = adapter.getPreviewComments();
            change.result = result.result.count;
            postEvent(change);
        }
    }

    /**
     * Bus payload sent from a replies view to the article view of the same article.
     */
    static class CommentChange {
        int articleId;
        PostedComment comment;
        List<PostedComment> comments; // preview
        CommentCount result;
    }

    @Subscribe
    public void onCommentAdded(CommentChange change) {
        // Only the top-level view for the same article applies the change; the replies view that
        // posted it ignores it.
        if (!isTopLevel() || change.articleId != articleId) return;

        adapter.onCommentChange(change);
    }

    /**
     * Deletes only after the user confirms, and the request checks the network first. A successful
     * result removes the comment and syncs the article view through applyCommentResult; an
     * unsuccessful one shows the server message in a toast.
     */
    private void deleteComment(final PostedComment comment) {
        hideCommentInput();

        AlertDialogFragmentView.confirm(getContext(), getStringById(R.string.delete_confirm_message))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface di, int which) {
                        CommentRequests.deleteComment(articleId, comment).checkNetworkConnected(true)
                                .execute(getContext(), new RequestListener() {
                                    @Override
                                    public void onSuccess(Response response) {
                                        onDeleteResult((CommentResultResponse) response);
                                    }

                                    public void onDeleteResult(CommentResultResponse result) {
                                        if (result.success) {
                                            adapter.removeCommentResult(result);
                                            applyCommentResult(result);
                                        } else {
                                            Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }).show();
    }

    @Subscribe
    public void onSdkEvent(GlinkSdk.ViewRefreshEvent event) {
        hideCommentInput();
        updateVisibleItems();
    }

    /**
     * Expects articleInfo to be loaded. The writer sees edit and delete, and everyone else sees
     * only report.
     */
    public void showArticleMenu(View anchor) {
        hideCommentInput();
        PopupMenu menu = PopupMenus.show(anchor, R.menu.article_more_actions, item -> {
            if (item.getItemId() == R.id.contents_edit) {
                ArticleActions.edit(getContext(), articleInfo.articleId);
            } else if (item.getItemId() == R.id.contents_delete) {
                ArticleActions.deleteArticle(getContext(), this, articleInfo.articleId, false);
            } else if (item.getItemId() == R.id.contents_report) {
                reportArticle(false);
            }
            return true;
        });
        if (articleInfo.isWriter) {
            menu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            menu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    public void refreshInfo() {
        refresh();
    }

    public void showArticle() {
        adapter.loadComments(getContext(), articleId);
    }

    /**
     * Closes this view first, then opens the article list on the given tab.
     */
    public void openTab(int tabNumber) {
        PostNavigator.popLastChild();
        PostNavigator.openArticles(tabNumber, true, false);
    }

    public void openCommentInfo(PostedComment comment) {
        adapter.translateComment(getContext(), comment);
    }

    /**
     * Has three stages: log in, confirm, send. With confirmed false it shows a dialog whose
     * positive button calls back with true. The login path resumes with false, so the confirmation
     * still appears after logging in.
     */
    void reportArticle(boolean confirmed) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forReport(this))
                    .setMessage(getStringById(R.string.need_login), null).start();
            return;
        }

        if (!confirmed) {
            AlertDialogFragmentView.confirm(getContext(), getStringById(R.string.article_report_alert_message))
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            reportArticle(true);
                        }
                    }).show();
            return;
        }

        ArticleRequests.reportArticle(articleId).checkNetworkConnected(true).execute(getContext(), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onReportResult((Responses.AgreementResponse) response);
            }

            public void onReportResult(Responses.AgreementResponse result) {
                if (result.success) {
                    Toast.makeText(getContext(), getStringById(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(PlugError error) {
                // Request failures show the error message, while an unsuccessful result shows
                // nothing.
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void openProfile(String profileId, boolean fromPlug) {
        hideCommentInput();
        openProfileIfLoggedIn(profileId, fromPlug);
    }

    /**
     * Kept separate from openProfile so the post-login resume checks the login again without
     * touching the input.
     */
    private void openProfileIfLoggedIn(String profileId, boolean fromPlug) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forProfile(this, profileId, fromPlug))
                    .setMessage(getStringById(R.string.need_login), null).start();
            return;
        }

        PostNavigator.openProfile(profileId, fromPlug);
    }

    private void sendArticleStat() {
        // Called each time the article is bound, so every full refresh sends another read.
        new ReactionRequest(articleId).sendRead(getContext());
    }

    /**
     * Remembers which action needed a login, together with its arguments. A weak reference means a
     * pending login does not keep the view alive.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {

        enum After {
            COMMENT, LIKE, PROFILE, REPORT;
        }

        final After action;
        final WeakReference<ArticleFragmentView> viewRef;
        final Comment comment;
        final String profileId;
        final boolean profileFlag;

        private LoggedInListener(After action, ArticleFragmentView view, Comment comment, String profileId, boolean profileFlag) {
            this.action = action;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.profileId = profileId;
            this.profileFlag = profileFlag;
        }

        private static LoggedInListener forLike(ArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }

        private static LoggedInListener forComment(ArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.COMMENT, view, comment, null, false);
        }

        private static LoggedInListener forProfile(ArticleFragmentView view, String profileId, boolean fromPlug) {
            return new LoggedInListener(After.PROFILE, view, null, profileId, fromPlug);
        }

        private static LoggedInListener forReport(ArticleFragmentView view) {
            return new LoggedInListener(After.REPORT, view, null, null, false);
        }

        @Override
        public void onLoggedIn(boolean loggedIn) {
            // Returns with no effect when the SDK has no context or the login did not succeed.
            if (GlinkSdk.getContext() == null) return;
            if (!loggedIn) return;

            final ArticleFragmentView view = viewRef.get();
            if (view == null) return;

            ApiRequests.requestProfileInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    // Reloads with parentOnly false and refreshAll true, so the article detail is
                    // fetched in either mode and permissions reflect the logged-in user. The
                    // re-entry uses hasParentComment, so a replies view still reloads its parent
                    // and replies. The weak reference is read again because the view may be gone
                    // by then.
                    view.applyArticleResponse((Responses.ProfileInfo) response, false, true, true, () -> {
                        // resume the action that required the login
                        ArticleFragmentView target = viewRef.get();
                        if (target == null) return;

                        switch (action) {
                            case COMMENT:
                                target.openCommentInput(LoggedInListener.this.comment);
                                break;
                            case LIKE:
                                target.toggleLike();
                                break;
                            case PROFILE:
                                target.openProfileIfLoggedIn(profileId, profileFlag);
                                break;
                            case REPORT:
                                target.reportArticle(false);
                                break;
                            default:
                                break;
                        }
                    });
                }

                @Override
                public void onFailure(PlugError error) {
                }
            });
        }
    }

    public void onLikeClicked() {
        hideCommentInput();
        toggleLike();
    }

    /**
     * Checks login, then like permission, then sends the like. The login path resumes here through
     * LoggedInListener once the reload finishes.
     */
    final void toggleLike() {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forLike(this))
                    .setMessage(getStringById(R.string.need_login), null).start();
            return;
        }

        if (!canLike()) {
            String message = articleInfo.likeAuthDesc;
            message = TextUtils.isEmpty(message) ? getStringById(R.string.no_permissions) : message;
            AlertDialogFragmentView.message(getContext(), message).show();
            return;
        }

        new ReactionRequest(articleId).like(getContext());
    }

    @Subscribe
    public void onArticleStatChanged(ReactionInfo reaction) {
        // Reactions for other articles are ignored.
        if (reaction.articleId != articleId) return;
        adapter.setReaction(reaction);
    }

    private void updateVisibleItems() {
        // The adapter is null before onViewCreated, so early SDK events do nothing.
        if (adapter == null) return;

        adapter.unbindImageViews(getListView(), getListView().getFirstVisiblePosition(), getListView().getLastVisiblePosition());
    }

}
