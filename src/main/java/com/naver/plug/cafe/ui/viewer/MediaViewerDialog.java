/*
 * Pages through a MediaDataSource with a ViewPager whose adapter makes one VideoPlaybackController
 * per position, an inline video or an image page, and tags its view with the page, the media and
 * the position. showPage finds the selected page through those tags, rebinds the old current page
 * as not visible, binds the new one as visible, and posts a SelectMediaEvent. Bus events from
 * pages and the drag view show, hide or toggle the close button, or dismiss; registration runs
 * from onAttach to onDetach. The source's listener refreshes the adapter while the view exists.
 */
package com.naver.plug.cafe.ui.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.viewer.adapter.MediaDataSource;
import com.naver.plug.cafe.ui.viewer.video.ImageViewHolder;
import com.naver.plug.cafe.ui.viewer.video.InlineVideoController;
import com.naver.plug.cafe.ui.viewer.video.VideoPlaybackController;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The full-screen media viewer: pages through photos (zoomable) and videos (played inline) from a
 * data source, starting at one of them. A tap on a photo shows or hides the close button; a drag
 * far enough, or the close button, closes it.
 */
public class MediaViewerDialog extends DialogFragmentView {

    /** Where the viewer was opened from. */
    public enum From {
        BANNER, ALL_MEDIA, PROFILE
    }

    /** A page's state: -1 toggles the viewer's buttons, 0 shows them (e.g. on an error). */
    public static class StateEvent extends BusEvent {
        public final int state;

        public StateEvent(int state) {
            this.state = state;
        }
    }

    /** Shows (VISIBLE) or hides (GONE) the viewer's buttons, e.g. while a video plays. */
    public static class VisibilityEvent extends BusEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    /** Asks the viewer to close. */
    public static class CloseEvent extends BusEvent {
    }

    private From from;
    private MediaDataSource dataSource;
    private int startIndex;
    private ViewPager pager;
    private View closeButton;
    /**
     * The page bound as visible; null before the first page is shown, and again after that page is
     * destroyed.
     */
    private VideoPlaybackController current;

    /**
     * from, dataSource and startIndex must be set before the view is created, because
     * onViewCreated uses all three.
     */
    public static MediaViewerDialog create(Context context, From from, MediaDataSource dataSource, int startIndex) {
        MediaViewerDialog dialog = new MediaViewerDialog(context);
        dialog.from = from;
        dialog.dataSource = dataSource;
        dialog.startIndex = startIndex;
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public static void dismissDialog(MediaViewerDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public MediaViewerDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_media_viewer, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(v -> dismiss());
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The pages don't exist yet here, so showPage finds nothing; the post below and the one in
        // instantiateItem show the start page once it is added.
        pager.setCurrentItem(startIndex, false);
        // Any change in the source rebuilds the pager's pages.
        dataSource.setListener(() -> pager.getAdapter().notifyDataSetChanged());
        pager.post(() -> showPage(pager.getCurrentItem()));
    }

    @Override
    public void onAttach() {
        super.onAttach();
        EventBus.register(this);
    }

    @Override
    public void onDetach() {
        EventBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The source stops notifying before the pages are released.
        dataSource.setListener(null);
        // Each page still in the pager is released; pages already destroyed were released in
        // destroyItem.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((VideoPlaybackController) pager.getChildAt(i).getTag(R.id.viewer_page)).release();
        }
        super.onDestroyView();
    }

    private void showPage(int position) {
        VideoPlaybackController page = pageAt(position);
        // Nothing happens while the page is not built yet or is already current.
        if (page == null || page == current) {
            return;
        }
        if (current != null) {
            // The old page is rebound with its own media, from its view tag, and visible false.
            current.bind(getContext(), from, (ArticleMedia) current.getView().getTag(R.id.viewer_media), false);
        }
        current = page;
        ArticleMedia media = dataSource.getMedia(position);
        page.bind(getContext(), from, media, true);
        EventBus.post(new AllMediaFragmentView.SelectMediaEvent(media));
    }

    private VideoPlaybackController pageAt(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The position is boxed in the tag; Integer.equals matches it, and a view with no tag
            // (null) never matches.
            if (Integer.valueOf(position).equals(child.getTag(R.id.viewer_position))) {
                return (VideoPlaybackController) child.getTag(R.id.viewer_page);
            }
        }
        return null;
    }

    @Subscribe
    public void onStateEvent(StateEvent event) {
        // State -1 hides a visible button and shows a hidden one; any other state shows it. -1
        // while visible gives GONE, 0 gives VISIBLE.
        closeButton.setVisibility(event.state == -1 && closeButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onVisibilityEvent(VisibilityEvent event) {
        closeButton.setVisibility(event.visibility);
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        dismiss();
    }

    @Subscribe
    public void onDragEvent(DragView.DragStateEvent event) {
        // Only a drag that ends in DISMISS closes the viewer.
        if (event.state == DragView.DragState.DISMISS) {
            dismiss();
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return dataSource.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ArticleMedia media = dataSource.getMedia(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            VideoPlaybackController page;
            // The media's own type chooses the page: an inline video or a zoomable image.
            if (media.isVideo()) {
                page = new InlineVideoController(inflater.inflate(R.layout.item_viewer_video, container, false));
            } else {
                page = new ImageViewHolder(inflater.inflate(R.layout.item_viewer_image, container, false));
            }
            View view = page.getView();
            view.setTag(R.id.viewer_page, page);
            view.setTag(R.id.viewer_media, media);
            view.setTag(R.id.viewer_position, position);
            container.addView(view);
            page.onAttach();
            // The start page is shown once, when it is built and nothing is current yet; the post
            // lets the pager finish adding it first.
            if (position == pager.getCurrentItem() && current == null) {
                pager.post(() -> showPage(position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            VideoPlaybackController page = (VideoPlaybackController) view.getTag(R.id.viewer_page);
            // Clearing current lets a page rebuilt later at this position become current again.
            if (page == current) {
                current = null;
            }
            page.release();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view.
            return view == object;
        }
    }
}
