package com.naver.plug.moot.ui.article.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.write.model.MootPoll;

/**
 * A poll: its title and one row per subject with its votes. A tap on a subject votes for it (or
 * takes the vote back), the refresh button reloads the poll.
 */
public class ArticleVoteViewHolder {

    /** Told when a vote went through, to show it. */
    public interface VoteListener {
        void onVoteChanged(MootArticleFragmentView fragmentView, long pollNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject);
    }

    /** The article's side of a poll: sending a vote and reloading the poll. */
    public interface OnPollListener {
        void submitPoll(VoteListener voteView, boolean isCancel, long pollNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject);

        void votePoll(long pollNo);
    }

    private final TextView titleView;
    private final LinearLayout subjectsLayout;
    private final View refreshView;

    public ArticleVoteViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.vote_title);
        subjectsLayout = (LinearLayout) view.findViewById(R.id.vote_subjects);
        refreshView = view.findViewById(R.id.vote_refresh);
    }

    public void bind(MootArticleFragmentView fragmentView, final MootPoll mootPoll, ArticleData data, final OnPollListener listener) {
        final Post.Content.Poll poll = mootPoll.getPoll();
        titleView.setText(poll.getTitle());
        // Clears the old rows first, so binding again does not duplicate subjects.
        subjectsLayout.removeAllViews();
        // After a vote the whole poll is bound again from the same mootPoll. The arguments passed
        // to the listener are ignored.
        final VoteListener shown = (view, pollNo, changed, subject) -> bind(view, mootPoll, data, listener);
        for (final Post.Content.Poll.Subject subject : poll.getSubjects()) {
            TextView row = (TextView) LayoutInflater.from(subjectsLayout.getContext())
                    .inflate(R.layout.item_article_vote_subject, subjectsLayout, false);
            row.setText(row.getContext().getString(R.string.vote_subject_format, subject.getText(), subject.getVoteCount()));
            row.setSelected(subject.isVoted());
            // isVoted is read at tap time, so a second tap on a voted subject is sent as a cancel.
            row.setOnClickListener(v -> listener.submitPoll(shown, subject.isVoted(), poll.getPollNo(), poll, subject));
            subjectsLayout.addView(row);
        }
        // Reloads the poll by its number, whatever subject is selected.
        refreshView.setOnClickListener(v -> listener.votePoll(poll.getPollNo()));
    }
}
