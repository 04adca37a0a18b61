/*
 * Shows one lounge post and its comments, or, when given a parent comment, that comment's reply
 * thread, as a list with pull-to-refresh. The factories put the ids and flags into arguments;
 * onCreate reads them, and onViewCreated builds the adapter and calls loadData, which picks the
 * mode. In article mode the post loads first and sets menuId before its comments are requested;
 * reply mode loads comments starting at the parent comment's number. Posted, edited and deleted
 * comments come back as bus events or callbacks that update the cached post and the adapter.
 * Actions that need a login go through LoggedInListener, which refetches the post after login and
 * then resumes the action.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.PermissionHelper;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.ui.article.holder.ArticleSnippetViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVoteViewHolder;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * List view for a post or a reply thread; it also takes poll and snippet callbacks from the
 * adapter's holders. Whether parentComment is set decides the mode for every method here.
 */
public class MootArticleFragmentView extends PlugListFragmentView
        implements ArticleVoteViewHolder.OnPollListener, ArticleSnippetViewHolder.OnSnippetClickListener {
    SwipeRefreshLayout swipeRefresh;
    View backButton;
    View commentWriteButton;
    ArticleAdapter adapter;

    /**
     * Last loaded post, null until the first load succeeds. startCommentWrite waits for it in
     * article mode, and comment counts are read from and written to it.
     */
    MootResponses.MootBoardPostResponse articleResponse;

    /**
     * Where loadPreviousComments resumes; onCommentsLoaded resets it to the first page once no
     * older page exists.
     */
    private Paging paging = Paging.firstPage();

    int articleId;
    /**
     * -1 until the arguments or the loaded post give a board number; loadArticle overwrites it
     * with response.data.getBoardNo().
     */
    int menuId = -1;
    /**
     * One-shot flag: onResume clears it before opening the editor, so only the first resume opens
     * the input.
     */
    private boolean showCommentEdit;

    /**
     * Non-null selects reply mode; it is set only from the arguments in onCreate.
     */
    private Comment parentComment;

    private TextInputFragmentView commentInput;

    MootCommentInputPresenter commentPresenter;

    /**
     * Kept so onPause removes the same listener that onResume added; each resume adds a new one.
     */
    private PlugFragmentManager.OnStackChangedListener pluginListener;

    public MootArticleFragmentView(Context context) {
        super(context);
    }

    /**
     * Article mode with the comment editor closed.
     */
    public static MootArticleFragmentView newInstance(
            Context context, int articleId) {
        return newInstanceShowEdit(context, articleId, false);
    }

    /**
     * With editComment true, the first onResume opens a new-comment input for the post.
     */
    public static MootArticleFragmentView newInstanceShowEdit(
            Context context, int articleId, boolean editComment) {
        MootArticleFragmentView f = new MootArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", editComment);
        f.setArguments(args);
        return f;
    }

    /**
     * A null comment leaves the view in article mode even though this factory is used. forEdit
     * opens a reply input on first resume that mentions the parent comment.
     */
    public static MootArticleFragmentView newReplyInstance(
            Context context, int articleId, int menuId, Comment comment, boolean forEdit) {
        MootArticleFragmentView f = new MootArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        if (comment != null) {
            args.putParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON", comment);
        }
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", forEdit);
        f.setArguments(args);
        return f;
    }

    /**
     * Staff type 99 shows pl_icon_pfstaff, 999 shows pl_icon_pfmaster, and any other value hides
     * the view, so recycled rows never keep an old icon.
     */
    public static void setStaffIconResource(ImageView staffIconView, int staffType) {
        switch (staffType) {
            case 99:
                staffIconView.setImageResource(R.drawable.pl_icon_pfstaff);
                staffIconView.setVisibility(View.VISIBLE);
                break;
            case 999:
                staffIconView.setImageResource(R.drawable.pl_icon_pfmaster);
                staffIconView.setVisibility(View.VISIBLE);
                break;
            default:
                staffIconView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Without this key getInt gives 0; the menu id instead falls back to -1.
        articleId = args.getInt("com.naver.glink.ARG_ARTICLE_ID");
        menuId = args.getInt("com.naver.glink.ARG_MENU_ID", -1);
        Comment comment = args.getParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON");
        if (comment != null) {
            parentComment = comment;
        }
        showCommentEdit = args.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Article mode draws on white1, the reply thread on white2.
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                isArticleMode() ? R.color.white1 : R.color.white2));

        adapter = new ArticleAdapter(getContext(), this, isArticleMode());
        setListAdapter(adapter);

        // A release close to where the touch started closes the comment input.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInput != null && commentInput.isAttachedToWindow()) {
                        // The release must land within 5 px of the press on both axes: a press at
                        // (100,200) and release at (103,198) dismisses the input, while a release
                        // at (110,200) counts as a drag. Returning false leaves scrolling and item
                        // clicks to the list.
                        if (Math.abs(downX - event.getX()) < 5
                                && Math.abs(downY - event.getY()) < 5) {
                            hideCommentInput();
                        }
                    }
                }
                return false;
            }
        });
        // When a row goes to the scrap heap, a RecyclableHolder in its tag is told to recycle; an
        // exception there is only logged so scrolling continues.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    releaseView(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }

            private void releaseView(View view) {
                if (view == null) {
                    return;
                }
                Object tag = view.getTag();
                if (!(tag instanceof RecyclableHolder)) {
                    return;
                }

                RecyclableHolder holder = (RecyclableHolder) tag;
                holder.recycle();
            }
        });

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Closes any open input before reloading in the current mode.
        swipeRefresh.setOnRefreshListener(() -> {
            hideCommentInput();
            loadData();
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> PostNavigator.popLastChild());

        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkSdk.getTheme().setThemedDrawable(commentWriteButton, R.drawable.cf_btn_flcomment);
        // A fresh comment with no mention number, so it posts at top level of the post.
        commentWriteButton.setOnClickListener(v -> startCommentWrite(
                new Comment(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId)));

        commentInput = TextInputFragmentView.newInstance(getContext());
        // The presenter drives the input view; From tells it whether it serves the post or a reply
        // thread.
        commentPresenter = new MootCommentInputPresenter(commentInput,
                isArticleMode() ? MootCommentInputPresenter.From.ARTICLE : MootCommentInputPresenter.From.REPLIES);

        // Runs last because the load callbacks touch swipeRefresh and adapter, which are set
        // above.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        // Reply threads never show the floating write button; replies start from a clicked
        // comment.
        commentWriteButton.setVisibility(isReply() ? View.GONE : View.VISIBLE);

        PlugFragmentManager mgr = PlugFragmentManager.getInstance();
        // On each fragment stack change, both buttons hide while an input fragment is on the stack
        // and return when it is gone.
        mgr.addListener(pluginListener = () -> {
            boolean inputShown = TextInputFragmentView.hasInputFragment(mgr);
            backButton.setVisibility(inputShown ? View.GONE : View.VISIBLE);
            commentWriteButton.setVisibility(!isReply() && !inputShown ? View.VISIBLE : View.GONE);
        });

        if (showCommentEdit) {
            showCommentEdit = false;
            Comment comment = new Comment(GlinkSdk.getConfig()
                    .getLoungeNo(), menuId, articleId);
            // In article mode getParentCommentNo gives -1, so the new comment mentions no comment.
            comment.setMentionCommentNo(getParentCommentNo());
            startCommentWrite(comment);
        }

        JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the input and detaches the stack listener so a paused view stops reacting to
        // stack changes.
        hideCommentInput();
        PlugFragmentManager.getInstance().removeListener(pluginListener);
    }

    final boolean isReply() {
        return parentComment != null;
    }

    private boolean isArticleMode() {
        return !isReply();
    }

    /**
     * -1 stands for "no parent" when the view is in article mode.
     */
    long getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.getCommentNo();
    }

    /**
     * Called from loadArticle after menuId holds the post's board number, so the read mark goes to
     * the right menu.
     */
    public void recordView() {
        MediaRequestSender.markAsRead(
                GlinkSdk.getConfig()
                        .getLoungeNo(), menuId, articleId, NullResponseListener.getInstance(), ErrorListener.getInstance());
    }

    /** A read mark's or a like's answer: nothing to show. */
    static void onNullResponse(MootResponses.NullResponse response) {
    }

    /** A read mark's failure: nothing to show. */
    static void onErrorDummy(PlugError error) {
    }

    /**
     * Reply mode narrows the parent's Long comment number to int for the request.
     */
    @Override
    public void loadData() {
        if (isArticleMode()) {
            loadArticle();
        } else {
            loadCommentsFromNo((int) parentComment.getCommentNo().longValue());
        }
    }

    /**
     * On success the post is bound, cached, and menuId is taken from its board number before
     * comments are requested and the read is recorded, since both use menuId. A response without
     * data, or an error, stops the spinner and shows a retry prompt.
     */
    private void loadArticle() {
        showLoading();
        MediaRequestSender.requestPost(articleId, response -> {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    if (response.data != null) {
                        adapter.bindPost(response);
                        articleResponse = response;
                        menuId = (int) response.data.getBoardNo();
                        reloadComments(false);
                        recordView();
                    } else {
                        showRetryError("");
                    }
                },
                error -> {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    showRetryError("");
                });
    }

    /**
     * With refresh true any in-flight comments request is cancelled and cleared so the reload
     * below is not blocked by the single-request guard. With a cached post and refresh false,
     * afterFetch runs at once. Otherwise the post is requested; the response is cached and the
     * method calls itself with refresh false, which now takes the cached branch and runs
     * afterFetch. For example, LoggedInListener calls fetchArticle(true, action): the comments
     * request is cancelled, the post is refetched, then action runs.
     */
    private void fetchArticle(boolean refresh, Runnable afterFetch) {
        if (refresh && commentsRequest != null) {
            commentsRequest.cancel();
            commentsRequest = null;
        }
        if (articleResponse != null && !refresh) {
            if (afterFetch != null) {
                afterFetch.run();
            }
            swipeRefresh.setRefreshing(false);
        } else {
            MediaRequestSender.requestBoardPost(GlinkSdk.getConfig()
                            .getLoungeNo(), menuId, articleId,
                    response -> {
                        articleResponse = response;
                        fetchArticle(false, afterFetch);
                        // Reply mode reloads its thread; the post and its comments are not bound
                        // into the replies list.
                        if (isReply()) {
                            loadData();
                        } else {
                            adapter.bindPost(response);
                            reloadComments(false);
                        }
                        swipeRefresh.setRefreshing(false);
                    }, error -> swipeRefresh.setRefreshing(false));
        }
    }

    /**
     * Reloads the whole view in its current mode once the writer reports a post.
     */
    @Subscribe
    public void onWriteCompleted(MootWriteFragmentView.PostedEvent completed) {
        loadData();
    }

    /**
     * Null params request the first page; isWrite becomes needTrim in onCommentsLoaded.
     */
    private void reloadComments(boolean isWrite) {
        requestCommentsWithParams(GlinkSdk.getConfig()
                .getLoungeNo(), menuId, articleId, null, isWrite);
    }

    /**
     * Uses the previous-page parameters of the last kept paging, or first-page parameters after a
     * reset.
     */
    private void loadPreviousComments() {
        requestCommentsWithParams(GlinkSdk.getConfig()
                .getLoungeNo(), menuId, articleId, paging.getPreviousPageParams(), false);
    }

    /**
     * Reply mode's loader; its results always go through onCommentsLoaded with needTrim true.
     */
    private void loadCommentsFromNo(int commentNo) {
        requestComments(GlinkSdk.getConfig()
                .getLoungeNo(), menuId, articleId, commentNo);
    }

    /**
     * Non-null while a comments request is in flight. Both request methods return early while it
     * is set, so at most one comments request runs; the load and error callbacks clear it, and
     * fetchArticle(true) cancels it.
     */
    private MootRequest<MootResponses.MootBoardPostCommentsResponse> commentsRequest;

    /**
     * Arguments are passed positionally to requestCommentsFrom: lounge number, menu, article, then
     * the starting comment number.
     */
    private void requestComments(int userNo, int lounge, int post, int commentNo) {
        if (commentsRequest != null) {
            return;
        }
        commentsRequest = MediaRequestSender.requestCommentsFrom(
                userNo, lounge, post, commentNo, null, response ->
                        onCommentsLoaded(true, response), error -> onCommentsLoadError());
    }

    private void requestCommentsWithParams(
            int userNo, int menuId, int postNo, Map<String, String> params,
            boolean reloadAfterRefresh) {
        if (commentsRequest != null) {
            return;
        }

        commentsRequest = MediaRequestSender.requestComments(
                userNo, menuId, postNo, params, response -> onCommentsLoaded(reloadAfterRefresh, response),
                error -> onCommentsLoadError());
    }

    /**
     * Clearing the guard lets the next refresh or paging request start after a failure.
     */
    final void onCommentsLoadError() {
        commentsRequest = null;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Clears the spinner and the guard first, so a null response or null data still lets later
     * loads run. With needTrim the adapter trims its comments before binding and the list scrolls
     * to its last row. The total shown is the cached post's comment count, or the size of this
     * page when no post is cached, as in reply mode before any post fetch.
     */
    private void onCommentsLoaded(boolean needTrim, MootResponses.MootBoardPostCommentsResponse response) {
        swipeRefresh.setRefreshing(false);
        commentsRequest = null;
        if (response == null || response.data == null) {
            return;
        }
        if (needTrim) {
            adapter.trimComments();
        }
        if (articleResponse == null) {
            adapter.bindComments(response, response.data.size());
        } else {
            adapter.bindComments(response, articleResponse.data.getCommentCount());
        }
        // Paging is kept only while older pages exist; otherwise it falls back to a fresh first
        // page, so loadPreviousComments then requests with the first-page parameters.
        if (response.paging.hasPreviousPage()) {
            paging = response.paging;
        } else {
            paging = Paging.firstPage();
        }
        if (needTrim) {
            // Waits 100 ms so the list has laid out the new rows before it jumps to the last one.
            getListView().postDelayed(
                    () -> getListView().setSelection(getListView().getCount() - 1), 100);
        }
    }

    /**
     * In article mode nothing happens until the post has loaded. A logged-out user is sent to
     * login with a COMMENT listener that retries this same comment afterwards. The write
     * permission check answers asynchronously, then opens the input or shows the permission alert.
     */
    private void startCommentWrite(Comment comment) {
        if (isArticleMode() && articleResponse == null) {
            return;
        }
        if (!isLoggedIn()) {
            showLoginRequired(new LoggedInListener(LoggedInListener.After.COMMENT, this, comment, null, false));
            return;
        }
        PermissionHelper.check(
                GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(),
                menuId, Permissions.Permission.COMMENT_WRITE,
                canWrite -> {
                    if (canWrite) {
                        commentPresenter.startInput(comment);
                    } else {
                        showCommentPermissionError();
                    }
                });
    }

    final void showCommentPermissionError() {
        String msg = getStringById(R.string.comment_write_permission_error);
        AlertDialogFragmentView.message(getContext(), msg).show();
    }

    final void showWritePermissionError() {
        String msg = getStringById(R.string.write_permission_error);
        AlertDialogFragmentView.message(getContext(), msg).show();
    }

    /**
     * Dismisses only a visible input, so calls from refresh, pause and menus are harmless when it
     * is closed.
     */
    public void hideCommentInput() {
        if (commentInput.getVisibility() == View.VISIBLE) {
            commentInput.dismissInput();
        }
    }

    /**
     * In a reply thread a click starts a reply that mentions the clicked comment. In article mode
     * it opens that comment's reply thread, after closing the input, unless the caller grants
     * comment writing, canComment is false and the user is logged in, in which case the permission
     * alert shows instead.
     */
    public void onCommentClicked(Comment comment, boolean canWriteComment) {
        if (isReply()) {
            Comment reply = new Comment(
                    GlinkSdk.getConfig().getLoungeNo(), menuId, articleId);
            reply.setMentionCommentNo(comment.getCommentNo());
            startCommentWrite(reply);
        } else {
            boolean replyOpen = canComment();

            if (canWriteComment && !replyOpen && isLoggedIn()) {
                String msg = getStringById(R.string.comment_write_permission_error);
                AlertDialogFragmentView.message(getContext(), msg).show();
                return;
            }

            hideCommentInput();

            // Passes the cached post, which is null if the post has not loaded yet.
            PostNavigator.openMootReplies(
                    articleId, menuId, articleResponse, comment,
                    canWriteComment);
        }
    }

    /**
     * Only article mode pages backward; reply threads load from a comment number instead.
     */
    void loadPreviousPage() {
        hideCommentInput();
        if (isArticleMode()) {
            loadPreviousComments();
        }
    }

    /** comment actions **/

    public void showCommentMenu(View view, Comment comment) {
        hideCommentInput();
        if (comment.isMine()) {
            PopupMenu popup = PopupMenus.show(view, R.menu.article_more_actions, (m) -> {
                if (m.getItemId() == R.id.contents_edit) {
                    editComment(comment);
                } else if (m.getItemId() == R.id.contents_delete) {
                    deleteComment(comment);
                }
                return true;
            });
            popup.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            PopupMenu popup = PopupMenus.show(view, R.menu.article_more_actions, (m) -> {
                if (m.getItemId() == R.id.contents_report) {
                    reportComment(comment);
                }
                return true;
            });
            popup.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popup.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * The input works on copyComment's result with the current text set on it; the listed comment
     * is swapped only when onCommentInputResult calls replaceComment.
     */
    private void editComment(Comment comment) {
        Comment copy = comment.copyComment();
        copy.setText(comment.getText());
        startCommentWrite(copy);
    }

    /**
     * A new comment in article mode raises the cached count by one, for example 7 to 8, then
     * reloads the first page with trimming so the list scrolls to the end. In a reply thread it
     * reloads from the new comment's number. An edited comment is replaced in the adapter without
     * a request.
     */
    @Subscribe
    public void onCommentInputResult(MootCommentInputPresenter.CommentPostedEvent result) {
        if (result.comment.isNewComment()) {
            if (isArticleMode()) {
                int newCommentsCount = articleResponse.data.getCommentCount() + 1;
                articleResponse.data.setCommentCount(newCommentsCount);
                reloadComments(true);
            } else {
                loadCommentsFromNo((int) result.response.data.commentNo);
            }
        } else {
            adapter.replaceComment(result.comment);
        }
    }

    @Subscribe
    public void onArticleDeleted(ArticleActions.ArticleDeletedEvent event) {
        // Only an article-mode view of the deleted post refreshes its adapter.
        if (isArticleMode() && event.articleNo == articleId) {
            adapter.refresh();
        }
    }

    /**
     * After confirmation the comment is deleted on the server; on success the cached count drops
     * by one if a post is cached and the adapter marks the comment deleted instead of reloading.
     * Failure shows a toast.
     */
    private void deleteComment(Comment comment) {
        hideCommentInput();
        AlertDialogFragmentView.confirm(getContext(),
                        getStringById(R.string.delete_confirm_message))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        MediaRequestSender.deleteComment(GlinkSdk.getConfig()
                                        .getLoungeNo(), menuId, articleId, comment.getCommentNo().longValue(),
                                response -> {
                                    if (articleResponse != null && articleResponse.data != null) {
                                        int newCommentCount = articleResponse.data.getCommentCount() - 1;
                                        articleResponse.data.setCommentCount(newCommentCount);
                                    }
                                    adapter.markCommentDeleted(comment);
                                }, error -> Toast.makeText(getContext(), "Failed to delete a comment",
                                        Toast.LENGTH_LONG).show());
                    }
                }).show();
    }

    /**
     * Releases image views of the visible rows so they can be drawn again after the SDK asks for a
     * view refresh.
     */
    @Subscribe
    public void onGlinkEvent(GlinkSdk.ViewRefreshEvent event) {
        hideCommentInput();
        refreshVisibleItems();
    }

    /**
     * Authors see edit and delete, other users see report. Edit checks isModifiable, which returns
     * false, so it shows the not-supported dialog whose positive button calls
     * requestDeleteArticle. Delete asks for confirmation, deletes the post, pops this view and
     * posts ArticleDeletedEvent for other views of the same post.
     */
    public void showArticleMenu(View view) {
        hideCommentInput();

        PopupMenu popup = PopupMenus.show(view, R.menu.article_more_actions, (component) -> {
            if (component.getItemId() == R.id.contents_edit) {
                if (isModifiable()) {
                    PermissionHelper.check(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(),
                            menuId, Permissions.Permission.POST_WRITE, canWrite -> {
                                if (canWrite) {
                                    // Builds the writer from the cached post's number and the
                                    // current menu.
                                    PostNavigator.openWrite(WritingArticle.create((int) articleResponse.data.getPostNo(), menuId).build());
                                } else {
                                    showWritePermissionError();
                                }
                            });
                } else {
                    showConfirmDialog(R.string.moot_not_support_modify);
                }
            } else if (component.getItemId() == R.id.contents_delete) {
                AlertDialogFragmentView.confirm(GlinkSdk.getActivity(),
                                GlinkSdk.getActivity().getString(R.string.delete_confirm_message))
                        .setListener(new AlertDialogFragmentView.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                MediaRequestSender.deletePost(GlinkSdk.getConfig().getLoungeNo(), menuId,
                                        articleResponse.data.getPostNo(), response -> {
                                            PostNavigator.popLastChild();
                                            postEvent(new ArticleActions.ArticleDeletedEvent(articleId));
                                        }, error -> showWritePermissionError());
                            }
                        }).show();
            } else if (component.getItemId() == R.id.contents_report) {
                reportArticle(false);
            }
            return true;
        });
        if (isAuthor()) {
            popup.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popup.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Every dialog opened here runs requestDeleteArticle on its positive button, whatever message
     * it shows.
     */
    private void showConfirmDialog(int messageId) {
        AlertDialogFragmentView.confirm(getContext(), getStringById(messageId))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int id) {
                        requestDeleteArticle();
                    }
                }).show();
    }

    /** A block this view can't show: offers to open the post in the lounge. */
    void onNotSupportedContentClick() {
        // Reached from content the adapter can't render; it uses the same positive action as the
        // edit dialog.
        showConfirmDialog(R.string.moot_not_support_content);
    }

    /**
     * Hands this post's lounge, menu and article numbers to MootArticleLauncher.launch with the
     * last argument false.
     */
    public void requestDeleteArticle() {
        MootArticleLauncher.launch(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, false);
    }

    /**
     * Compares the post author's user number with the logged-in user's; it reads
     * articleResponse.data, so it needs a loaded post.
     */
    private boolean isAuthor() {
        return articleResponse.data.getAuthor().getUserNo() == MootLoginManager.getUserNo();
    }

    public void refreshAdapter() {
        adapter.translatePost(articleId);
    }

    /**
     * Pops this view first, then opens the article list of the given menu.
     */
    public void openTab(int menuId) {
        PostNavigator.popLastChild();
        PostNavigator.openArticles(menuId, true, false);
    }

    public void addComment(Comment comment) {
        adapter.translateComment(comment);
    }

    static class ArticleEvent {
        int articleId;
    }

    /**
     * With force false the user confirms first and the dialog re-enters with force true. A
     * logged-out user goes to login, whose REPORT_ARTICLE listener calls this with false again, so
     * the confirmation still appears.
     */
    private void reportArticle(boolean force) {
        if (!isLoggedIn()) {
            LoginHelper
                    .getInstance()
                    .builder(getContext(),
                            LoggedInListener.forReport(this))
                    .setMessage(getStringById(R.string.need_login), null)
                    .start();
            return;
        }
        if (!force) {
            AlertDialogFragmentView.confirm(getContext(),
                            getStringById(R.string.article_report_alert_message))
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            reportArticle(true);
                        }
                    }).show();
            return;
        }
        showLoading();
        MediaRequestSender.reportPost(GlinkSdk.getConfig()
                .getLoungeNo(), menuId, articleId, response -> {
                    hideLoading();
                    Toast.makeText(getContext(), getStringById(R.string.article_report_completed),
                            Toast.LENGTH_LONG).show();
                },
                error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Unlike reportArticle there is no confirmation step; after login the REPORT_COMMENT listener
     * calls this again with the same comment.
     */
    private void reportComment(Comment comment) {
        if (!isLoggedIn()) {
            LoginHelper.getInstance()
                    .builder(getContext(),
                            LoggedInListener.forComment(this, comment))
                    .setMessage(getStringById(R.string.need_login),
                            null)
                    .start();
            return;
        }
        showLoading();
        MediaRequestSender.reportComment(GlinkSdk.getConfig()
                        .getLoungeNo(), menuId, articleId, comment.getCommentNo().longValue(),
                response -> {
                    hideLoading();
                    Toast.makeText(getContext(), getStringById(R.string.article_report_completed),
                            Toast.LENGTH_LONG).show();
                },
                error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Closes the input before leaving for the profile.
     */
    public void openTabByName(String brandName, boolean isRoot) {
        hideCommentInput();
        openTabWithName(brandName, isRoot);
    }

    private void openTabWithName(String brandName, boolean isRoot) {
        PostNavigator.openProfile(brandName, isRoot);
    }

    public void onLikeClicked() {
        hideCommentInput();
        requestLike();
    }

    public boolean isLoggedIn() {
        return MootLoginManager.isLoggedIn();
    }

    private boolean isLiked() {
        return adapter.isLiked();
    }

    final boolean isModifiable() {
        return false;
    }

    private boolean canLike() {
        return true;
    }

    private boolean canComment() {
        return true;
    }

    /**
     * The requested state is the inverse of the adapter's current one; the adapter changes only
     * after the server confirms, and a failure leaves the like unchanged with no message.
     */
    final void requestLike() {
        if (!isLoggedIn()) {
            showLoginRequired();
            return;
        }
        if (!canLike()) {
            AlertDialogFragmentView.message(getContext(),
                            getStringById(R.string.no_permissions))
                    .show();
            return;
        }
        boolean isLiked = !isLiked();
        MediaRequestSender.setLike(isLiked,
                GlinkSdk.getConfig().getLoungeNo(), menuId, articleId,
                response -> adapter.setLiked(isLiked),
                error -> {});
    }

    private void showLoginRequired() {
        showLoginRequired(LoggedInListener.forLike(this));
    }

    private void showLoginRequired(LoggedInListener listener) {
        LoginHelper
                .getInstance()
                .builder(getContext(), listener)
                .setMessage(getStringById(R.string.need_login), null)
                .start();
    }

    /**
     * The adapter is null before onViewCreated, when an event can still arrive.
     */
    private void refreshVisibleItems() {
        if (adapter == null) {
            return;
        }
        adapter.releaseImageViews(getListView(),
                getListView().getFirstVisiblePosition(),
                getListView().getLastVisiblePosition());
    }

    /**
     * A logged-out user is sent to login with a POLL listener; POLL has no case in that listener's
     * switch, so after login only the post is refetched. Menu and post numbers come from the
     * adapter's article data, while postNo is passed through. On success the adapter applies the
     * vote, with true meaning voted and false cancelled.
     */
    @Override
    public void submitPoll(ArticleVoteViewHolder.VoteListener voteView, boolean isCancel, long postNo, Post.Content.Poll poll,
                           Post.Content.Poll.Subject now) {
        if (!isLoggedIn()) {
            showLoginRequired(new LoggedInListener(LoggedInListener.After.POLL, this, null, null, false));
            return;
        }
        showLoading();
        ArticleData post = adapter.getArticleData();
        MediaRequestSender.vote(
                isCancel, GlinkSdk.getConfig().getLoungeNo(), post.getMenuId(), post.getPostNo(), postNo,
                now.getSubjectNo(),
                response -> {
                    hideLoading();
                    adapter.applyPollVote(voteView, !isCancel, postNo, poll, now);
                }, error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * After the server updates the poll the whole view reloads in its current mode; a failure is
     * ignored.
     */
    @Override
    public void votePoll(long postNo) {
        ArticleData postResponse = adapter.getArticleData();
        MediaRequestSender.updatePoll(GlinkSdk.getConfig()
                        .getLoungeNo(), postResponse.getMenuId(), postResponse.getPostNo(), postNo,
                response -> loadData(),
                error -> {});
    }

    /**
     * Hands the snippet URL to any activity that handles ACTION_VIEW, started from this view's
     * context.
     */
    @Override
    public void openSnippetUrl(Post.Content.Snippet snippet) {
        Uri uri = Uri.parse(snippet.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    /**
     * Holds the view weakly so a pending login does not keep it alive, and records which action to
     * resume after login.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        private static LoggedInListener forLike(MootArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }

        private static LoggedInListener forReport(MootArticleFragmentView view) {
            return new LoggedInListener(After.REPORT_ARTICLE, view, null, null, false);
        }

        private static LoggedInListener forComment(MootArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.REPORT_COMMENT, view, comment, null, false);
        }

        final After after;
        final WeakReference<MootArticleFragmentView> viewRef;
        final Comment comment;
        final String tabName;
        /**
         * Used only as the isRoot argument of a PROFILE resume.
         */
        final boolean flag;

        enum After {
            COMMENT, LIKE, PROFILE, REPORT_ARTICLE, REPORT_COMMENT, POLL
        }

        private LoggedInListener(After after, MootArticleFragmentView view, Comment comment,
                                 String tabName, boolean flag) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.tabName = tabName;
            this.flag = flag;
        }

        /**
         * Stops when there is no activity, the login did not succeed or the view is gone.
         * Otherwise it requests profile info, then on success refetches the post with
         * fetchArticle(true) and runs the saved action; the weak reference is checked again
         * because the view may be gone by then. A profile failure resumes nothing.
         */
        @Override
        public void onLoggedIn(boolean isLoggedIn) {
            if (GlinkSdk.getActivity() == null) {
                return;
            }
            if (!isLoggedIn) {
                return;
            }
            final MootArticleFragmentView view = viewRef.get();
            if (view == null) {
                return;
            }
            ApiRequests.requestProfileInfo(GlinkSdk.getActivity(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    view.fetchArticle(true, () -> {
                        MootArticleFragmentView target = viewRef.get();
                        if (target == null) {
                            return;
                        }
                        switch (after) {
                            case COMMENT:
                                target.startCommentWrite(comment);
                                break;
                            case LIKE:
                                target.requestLike();
                                break;
                            case PROFILE:
                                target.openTabWithName(tabName, flag);
                                break;
                            case REPORT_ARTICLE:
                                target.reportArticle(false);
                                break;
                            case REPORT_COMMENT:
                                target.reportComment(comment);
                                break;
                            default:
                                break;
                        }
                    });
                }

                @Override
                public void onFailure(PlugError plugError) {

                }
            });
        }
    }
}
