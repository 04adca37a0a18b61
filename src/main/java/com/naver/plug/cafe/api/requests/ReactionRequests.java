package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Likes and reads of an article; the article's new counts are posted on the event bus.
 */
public class ReactionRequests {

    /**
     * One instance per article; each call sends a request of its own.
     */
    public static class ReactionRequest {
        private final int articleId;

        public ReactionRequest(int articleId) {
            this.articleId = articleId;
        }

        /** Likes the article, or takes the like back. */
        public void like(Context context) {
            send(context, "/like");
        }

        /** Counts a read of the article. */
        public void sendRead(Context context) {
            send(context, "/read");
        }

        /**
         * Both actions share the path /articles/{id} followed by the action, e.g.
         * /articles/12/like.
         */
        private void send(Context context, String action) {
            RequestBuilders.COMMON.post("/articles/" + articleId + action, ReactionInfo.class)
                    .checkNetworkConnected(true)
                    .execute(context, new RequestListener<ReactionInfo>() {
                        @Override
                        public void onSuccess(ReactionInfo response) {
                            // Only successes reach the bus; a failed like or read posts nothing.
                            EventBus.post(response);
                        }
                    });
        }
    }
}
