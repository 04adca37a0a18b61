/*
 * Opens the media tab of the community window and checks the photo grid and the video grid. A
 * tapped photo opens a paging viewer, which the test moves one page forward and then closes. A
 * tapped video opens in the viewer's video view.
 */
package com.naver.plug.cafe.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.CommunityWindowTest;

import org.junit.Test;

/** The media tab's photo and video grids, and the viewer paging through them. */
public class MediaTabTest extends CommunityWindowTest {
    /**
     * The tab index that clickTab takes for the media tab.
     */
    private static final int MEDIA_TAB = 2;

    @Test
    public void aPhotoOpensTheViewerThatPagesThroughThePhotos() {
        clickTab(MEDIA_TAB);
        text("Photo diary");
        click(view(R.id.thumbnail_image));
        ViewPager pager = (ViewPager) view(R.id.pager);
        // The viewer pages over the 20 photos loaded so far. The test moves one page forward and
        // waits for the pager to settle before checking the new position.
        assertEquals(20, pager.getAdapter().getCount());
        view(R.id.full_image);
        int first = pager.getCurrentItem();
        pager.setCurrentItem(first + 1);
        settle();
        assertEquals(first + 1, pager.getCurrentItem());
        click(view(R.id.close));
        assertNull(findId(R.id.full_image));
    }

    @Test
    public void theVideoTabShowsTheVideosAndOpensOneInlineInTheViewer() {
        clickTab(MEDIA_TAB);
        click(view(R.id.media_menu_video));
        text("New trailer");
        // inRow picks the thumbnail in the row titled with that text, not the first thumbnail on
        // screen.
        click(inRow("How to open the harbour gate", R.id.thumbnail_image));
        view(R.id.video_view);
    }
}
