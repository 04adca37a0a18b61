/*
 * Keeps the Comment passed to show, opens the view with its current content, and on submit writes
 * the typed text into that same Comment and sends it with CommentRequests. A success is posted on
 * the event bus with the comment, the server's response and the screen it came from; a failure
 * only shows a toast. show must run before submit, which uses the stored comment.
 */
package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;
import android.widget.Toast;

import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.comment.CommentResultResponse;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Writes a comment (new, reply or edit) from the text input and posts the server's answer as a
 * SubmitEvent.
 */
public class CommentInputPresenter implements TextInputMvp.TextInputPresenter {
    /**
     * Enforced while typing by the LengthFilter from getInputFilters, not checked again at submit.
     */
    private static final int MAX_LENGTH = 3000;

    /** The screen the input was opened from. */
    public enum From {
        ARTICLE, REPLIES
    }

    /** The comment as submitted and the server's answer. */
    public static class SubmitEvent {
        public final Comment comment;
        public final CommentResultResponse result;
        public final From from;

        public SubmitEvent(Comment comment, CommentResultResponse result, From from) {
            this.comment = comment;
            this.result = result;
            this.from = from;
        }
    }

    private final TextInputFragmentView view;
    private final From from;
    private Comment comment;

    public CommentInputPresenter(TextInputFragmentView view, From from) {
        this.view = view;
        this.from = from;
        view.setPresenter(this);
    }

    /** Opens the input for that comment, with its text when it is an edit. */
    public void show(Comment comment, int cafeMemberLevel) {
        this.comment = comment;
        view.show();
        view.setInputText(comment.content);
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // Unlike the plain text input, a tap outside closes this input.
        return true;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return new InputFilter[] {new InputFilter.LengthFilter(MAX_LENGTH)};
    }

    @Override
    public void start() {
    }

    @Override
    public void submit(final Context context, String text) {
        // The stored Comment itself is changed, so the caller's object gets the new text even if
        // the request fails; the final local lets the listener post the comment that was sent even
        // if show replaces the field meanwhile.
        final Comment submitted = comment;
        submitted.content = text;
        CommentRequests.writeComment(submitted).checkNetworkConnected(true).showProgress(true)
                .execute(context, new RequestListener<CommentResultResponse>() {
                    @Override
                    public void onSuccess(CommentResultResponse response) {
                        EventBus.post(new SubmitEvent(submitted, response, from));
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
