/*
 * Full-screen pager over a MediaDataSource, with one MediaItemHolder per page; each page view
 * carries its holder, media and position as tags. showPage makes one page current by rebinding the
 * previous one as not current and binding the new one as current, then posts MediaSelectedEvent.
 * While attached, the dialog listens on the EventBus for close-button visibility, close and
 * drag-dismiss events. create must be used, because it sets the source and the start page that
 * onViewCreated reads.
 */
package com.naver.plug.moot.ui.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;
import com.naver.plug.moot.ui.viewer.datasource.MediaDataSource;
import com.naver.plug.moot.ui.viewer.holder.ImageMediaHolder;
import com.naver.plug.moot.ui.viewer.holder.MediaItemHolder;
import com.naver.plug.moot.ui.viewer.holder.VideoMediaHolder;
import com.squareup.otto.Subscribe;

/**
 * The lounge's full-screen media viewer: pages through photos and videos from a data source,
 * starting at one of them. A tap on a photo shows or hides the close button; a drag far enough,
 * the close button or a banner video's end closes it.
 */
public class MootMediaViewerDialog extends DialogFragmentView {

    /** Where the viewer was opened from. */
    public enum From {
        /**
         * BANNER makes video pages autoplay; every origin is passed on to each page's bind.
         */
        ALL_MEDIA, ARTICLE, PROFILE, BANNER
    }

    /** Shows (VISIBLE) or hides (GONE) the viewer's buttons; -1 toggles them. */
    public static class ControlsVisibilityEvent extends BusEvent {
        /**
         * VISIBLE or GONE is applied to the close button directly, while -1 toggles it.
         */
        public final int visibility;

        public ControlsVisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    /** Asks the viewer to close. */
    public static class CloseEvent extends BusEvent {
    }

    /**
     * Set only by create and not saved in the arguments Bundle.
     */
    private From from;
    private MediaDataSource dataSource;
    private int startIndex;
    private ViewPager pager;
    private View closeButton;
    /**
     * Page bound as current, or null before the first showPage and after that page is destroyed.
     */
    private MediaItemHolder current;

    public static MootMediaViewerDialog create(Context context, From from, MediaDataSource dataSource, int startIndex) {
        MootMediaViewerDialog dialog = new MootMediaViewerDialog(context);
        dialog.from = from;
        dialog.dataSource = dataSource;
        dialog.startIndex = startIndex;
        // An empty Bundle is set as the arguments; all real inputs live in the fields above.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /** The data source changed: the pages follow it. */
    static void onChanged(MootMediaViewerDialog dialog) {
        // The pager is null until onViewCreated, and a change before then is ignored.
        if (dialog.pager != null) {
            dialog.pager.getAdapter().notifyDataSetChanged();
        }
    }

    public MootMediaViewerDialog(Context context) {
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
        // Jumps straight to the start page without animation. If that page is not built yet,
        // showPage is run later from instantiateItem.
        pager.setCurrentItem(startIndex, false);
        // Registered only after the pager has its adapter, so onChanged always finds one.
        dataSource.setListener(ViewerCloseListener.create(this));
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Subscriptions live only while the dialog is attached, so bus events never reach a
        // detached dialog.
        EventBus.register(this);
    }

    @Override
    public void onDetach() {
        EventBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The data source is disconnected first, so no change notice arrives while the pages are
        // being released.
        dataSource.setListener(null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((MediaItemHolder) pager.getChildAt(i).getTag(R.id.viewer_page)).release();
        }
        super.onDestroyView();
    }

    private void showPage(int position) {
        MediaItemHolder page = pageAt(position);
        // A page not built yet, or the page already current, leaves everything as it is.
        if (page == null || page == current) {
            return;
        }
        if (current != null) {
            // The leaving page is rebound with isCurrent false, using the media stored in its
            // view's tag.
            current.bind(getContext(), from, (MootResponses.MootMediaResponse.Data) current.getView().getTag(R.id.viewer_media), false);
        }
        current = page;
        MootResponses.MootMediaResponse.Data data = dataSource.getItem(position);
        page.bind(getContext(), from, data, true);
        // Lets other screens know which media is now shown, for example so they can mark it.
        EventBus.post(new MootAllMediaFragmentView.MediaSelectedEvent(data));
    }

    private MediaItemHolder pageAt(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The position tag is boxed, so the comparison uses an Integer.
            if (Integer.valueOf(position).equals(child.getTag(R.id.viewer_position))) {
                return (MediaItemHolder) child.getTag(R.id.viewer_page);
            }
        }
        return null;
    }

    @Subscribe
    public void onControlsVisibility(ControlsVisibilityEvent event) {
        if (event.visibility == -1) {
            closeButton.setVisibility(closeButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            closeButton.setVisibility(event.visibility);
        }
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        dismiss();
    }

    @Subscribe
    public void onDragEvent(DragView.DragStateEvent event) {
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
            MootResponses.MootMediaResponse.Data data = dataSource.getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            MediaItemHolder page;
            // A page is a video page when postVideo is set and an image page otherwise.
            if (data.postVideo != null) {
                VideoMediaHolder video = new VideoMediaHolder(inflater.inflate(R.layout.item_viewer_video, container, false));
                video.setAutoplay(from == From.BANNER);
                page = video;
            } else {
                page = new ImageMediaHolder(inflater.inflate(R.layout.item_viewer_image, container, false));
            }
            View view = page.getView();
            // These tags let pageAt, showPage, destroyItem and onDestroyView get from a page view
            // back to its holder, media and position.
            view.setTag(R.id.viewer_page, page);
            view.setTag(R.id.viewer_media, data);
            view.setTag(R.id.viewer_position, position);
            container.addView(view);
            // onPageSelected can fire before any page exists, when showPage finds nothing. Once
            // the current page is built and nothing is current yet, showPage is posted to run
            // after this call returns.
            if (position == pager.getCurrentItem() && current == null) {
                pager.post(() -> showPage(position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            MediaItemHolder page = (MediaItemHolder) view.getTag(R.id.viewer_page);
            // Clearing current lets a later showPage rebind this position when its page is
            // rebuilt.
            if (page == current) {
                current = null;
            }
            page.release();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object ViewPager keeps is the page view itself.
            return view == object;
        }
    }
}
