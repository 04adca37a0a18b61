/*
 * Registers the test on the event bus for each test and collects every ReactionInfo posted there.
 * A signed-in member liking article 2 must post exactly one event, with count 1 and the reacted
 * flag set.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.requests.reaction.ReactionInfo;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** ReactionRequests: a like of an article, its new count posted on the event bus. */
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
    public void aLikePostsTheNewCount() {
        signIn("visitor");
        new ReactionRequests.ReactionRequest(2).like(context);
        // The like is observed only through the bus, so the test waits until the subscriber has
        // collected an event.
        waitFor(() -> posted.size() == 1);
        assertEquals(2, posted.get(0).articleId);
        assertEquals(1, posted.get(0).count);
        assertTrue(posted.get(0).isReacted);
    }
}
