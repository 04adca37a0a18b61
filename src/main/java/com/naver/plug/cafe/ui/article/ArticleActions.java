/*
 * Static entry points for article actions: opening the write screen for a new or existing article,
 * and deleting an article. Deleting takes two passes through deleteArticle. With confirmed false
 * it only shows a confirm dialog, and that dialog's positive button calls back in with confirmed
 * true. The second pass sends the delete request, then pops the last child screen and posts an
 * ArticleDeletedEvent through the given fragment view. A failed request shows its error message in
 * a dialog instead.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.network.NetworkUtils;

public class ArticleActions {

    public static void openWriteArticle(Context context, int boardNo) {
        // Connectivity is checked only here, not in edit; with no network a message dialog is
        // shown and the write screen never opens.
        if (!NetworkUtils.isConnected(context)) {
            AlertDialogFragmentView.message(context, context.getString(R.string.internet_not_connected_error)).show();
            return;
        }

        // -1 fills the article-id slot because no article exists yet; edit does the reverse,
        // passing -1 for the board.
        PostNavigator.openWrite(WritingArticle.create(-1, boardNo).build());
    }

    /**
     * Opens the write screen on that article, to edit it.
     */
    public static void edit(Context context, int articleId) {
        PostNavigator.openWrite(WritingArticle.create(articleId, -1).build());
    }

    public static void deleteArticle(final Context context, final PlugFragmentView fragmentView, final int articleNo, boolean confirmed) {
        if (!confirmed) {
            ((AlertDialogFragmentView.DialogBuilder) AlertDialogFragmentView.confirm(context, context.getString(R.string.delete_confirm_message))
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            deleteArticle(context, fragmentView, articleNo, true);
                        }
                    }))
                    .show();
            return;
        }

        // Reached only after confirmation; a progress indicator is shown while the request runs.
        UserRequests.deleteArticle(articleNo)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.AgreementResponse>() {
                    @Override
                    public void onSuccess(Responses.AgreementResponse response) {
                        PostNavigator.popLastChild();
                        // The event carries articleNo so listeners on the fragment view can tell
                        // which article was removed.
                        fragmentView.postEvent(new ArticleDeletedEvent(articleNo));
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        AlertDialogFragmentView.message(context, error.errorMessage).show();
                    }
                });
    }

    public static class ArticleDeletedEvent extends BaseModel {

        public final int articleNo;

        public ArticleDeletedEvent(int articleNo) {
            this.articleNo = articleNo;
        }
    }
}
