package com.naver.plug.cafe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;

/** The cafe's information, opened from the window's header. */
public class CafeInfoScreenTest extends CommunityWindowTest {

    @Test
    public void headerOpensTheCafeInformationAndCloseLeavesIt() {
        clickText(host.getString(R.string.cafe_info));
        // Waits for the seeded name, not only the view, so the fields below are read after the
        // info has arrived.
        waitUntil("the cafe's name", () -> findId(R.id.cafe_name) != null && "Security Players".equals(textOf(R.id.cafe_name)));
        // Counts are read back from the server instead of fixed, so the check holds for any seed.
        Responses.CafeInfo cafe = request(Request.GET, "/cafe/info", null, Responses.CafeInfo.class);
        assertEquals("Keeper", textOf(R.id.member_name));
        assertEquals(String.valueOf(cafe.memberCount), textOf(R.id.cafe_member_count));
        assertEquals(String.valueOf(cafe.articleCount), textOf(R.id.total_article_count));
        assertEquals("News, events and tips for the players of Security.", textOf(R.id.cafe_info));

        click(view(R.id.close));
        // findId sees only shown views, so null means the info screen has closed.
        assertNull(findId(R.id.cafe_member_count));
    }
}
