package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Likes and reads of an article, their counts posted on the event bus. */
public class ReactionRequestsTest extends AgainstCommunityServer {
    private final List<ReactionInfo> posted = new ArrayList<>();

    @Subscribe
    public void onReaction(ReactionInfo reaction) {
        posted.add(reaction);
    }

    @Before
    public void register() {
        EventBus.register(this);
    }

    @After
    public void unregister() {
        EventBus.unregister(this);
    }

    @Test
    public void likeTogglesAndPostsTheNewCount() {
        signIn("visitor");
        new ReactionRequests.ReactionRequest(2).like(context);
        waitFor(() -> posted.size() == 1);
        assertEquals(2, posted.get(0).articleId);
        assertEquals(1, posted.get(0).count);
        assertTrue(posted.get(0).isReacted);
        assertTrue(success(ArticleRequests.articleDetail(2)).likeIt);

        new ReactionRequests.ReactionRequest(2).like(context);
        waitFor(() -> posted.size() == 2);
        assertEquals(0, posted.get(1).count);
        assertFalse(posted.get(1).isReacted);
    }

    @Test
    public void readIsCountedAndAGuestsLikeIsRefused() {
        ArticleData before = success(ArticleRequests.articleDetail(1));
        new ReactionRequests.ReactionRequest(1).sendRead(context);
        waitFor(() -> posted.size() == 1);
        assertEquals(before.readCount + 1, posted.get(0).readCount);

        new ReactionRequests.ReactionRequest(1).like(context);
        new ReactionRequests.ReactionRequest(1).sendRead(context);
        waitFor(() -> posted.size() == 2);
        assertEquals(before.readCount + 2, posted.get(1).readCount);
        assertEquals(before.likeCount, posted.get(1).count);
    }
}
