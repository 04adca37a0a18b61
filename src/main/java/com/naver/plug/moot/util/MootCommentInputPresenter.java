package com.naver.plug.moot.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.Toast;

import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.input.TextInputMvp;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

/**
 * The text input of a lounge comment: a new comment (or a reply, naming the comment it answers)
 * is written, an existing one edited. The result goes out as CommentPostedEvent.
 */
public class MootCommentInputPresenter implements TextInputMvp.TextInputPresenter {
    /**
     * The length filter enforces this: typing or pasting past 3000 characters is cut off.
     */
    private static final int MAX_LENGTH = 3000;

    /** The screen the input was opened from. */
    public enum From {
        ARTICLE, REPLIES
    }

    /** The comment as submitted and the server's answer. */
    public static class CommentPostedEvent {
        public final Comment comment;
        public final MootResponses.MootCommentResponse response;

        public CommentPostedEvent(Comment comment, MootResponses.MootCommentResponse response) {
            this.comment = comment;
            this.response = response;
        }
    }

    private final TextInputFragmentView view;
    private final From from;
    private Comment comment;

    public MootCommentInputPresenter(TextInputFragmentView view, From from) {
        this.view = view;
        this.from = from;
        // Registers itself with the view while being built, before startInput() has set a comment.
        view.setPresenter(this);
    }

    /** Opens the input for that comment, with its text when it is an edit. */
    public void startInput(Comment comment) {
        // startInput() must run before submit(), which reads this comment.
        this.comment = comment;
        view.show();
        view.setInputText(comment.getText());
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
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
        // The request and CommentPostedEvent both use submitted, which carries the text as typed.
        final Comment submitted = comment.copyComment();
        submitted.setText(text);
        // A new comment or reply sends its mention comment number. An edit sends its own comment
        // number instead.
        if (submitted.isNewComment()) {
            MediaRequestSender.writeComment(submitted.getLoungeNo(), submitted.getBoardNo(), submitted.getPostNo(), text,
                    submitted.getMentionCommentNo(), response -> posted(submitted, response),
                    error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show());
        } else {
            MediaRequestSender.editComment(submitted.getLoungeNo(), submitted.getBoardNo(), submitted.getPostNo(),
                    submitted.getCommentNo(), text, response -> posted(submitted, response),
                    error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Runs only on success. On error a toast shows the server's message and the input is not
     * dismissed.
     */
    private void posted(Comment submitted, MootResponses.MootCommentResponse response) {
        view.dismissInput();
        EventBus.post(new CommentPostedEvent(submitted, response));
    }
}
