/*
 * Shows a grid of a menu's media in a list with a header, swipe-to-refresh and a write button. The
 * MediaViewer loader is built in onViewCreated from the menu read in onCreate. The load listener
 * is attached only between onResume and onPause; each update either redraws the adapter or shows
 * an error, and always stops the refresh spinner. Otto events open the media viewer at a clicked
 * item, open a media item's post and move the highlighted item. Scene-enter and post-click events
 * are logged according to the menu type.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MediaViewerLauncher;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.naver.plug.moot.ui.viewer.datasource.MediaViewerDataSource;
import com.squareup.otto.Subscribe;

/**
 * Media Fragment View of All Media.
 */
public class MootAllMediaFragmentView extends PlugListFragmentView {

    private MediaViewer mediaLoader;
    /**
     * Called after each loader update. A non-null response redraws the grid, while a null one
     * shows the error. The spinner is stopped in both cases.
     */
    private MediaViewer.MediaLoadListener loadListener = new MediaViewer.MediaLoadListener() {
        @Override
        public void onMediaUpdated(MootResponses.MootMediaResponse response, PlugError error) {
            if (response != null) {
                getListAdapter().notifyDataSetChanged();
            } else {
                showError(error);
            }

            refreshLayout.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout refreshLayout;
    private Menu menu;
    private int spanCount;

    public MootAllMediaFragmentView(Context context) {
        super(context);
    }

    /**
     * The menu travels in the arguments bundle under the same key that onCreate reads back.
     */
    public static MootAllMediaFragmentView newInstance(Context context, Menu menu) {
        MootAllMediaFragmentView fragment = new MootAllMediaFragmentView(context);
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        if (getArguments() != null) {
            // Read here so that onViewCreated can build the loader for the menu's type.
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with the list as parent but not attached, so its layout params exist and the
        // height can be set before addHeaderView: 64dp on large screens, 56dp otherwise.
        View listHeader = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
        listHeader.getLayoutParams().height =
                DisplayUtils.dpToPx(GlinkSdk.isLargeScreen() ? 64.0F : 56.0F);
        getListView().addHeaderView(listHeader);

        // Columns per grid row. setSelectedItem also uses it to turn a media index into a list
        // row.
        spanCount = GlinkSdk.isLargeScreen() ? 3 : 2;
        mediaLoader = new MediaViewer(getContext(), menu.getType());
        setListAdapter(new MediaGridAdapter(getContext(), spanCount, mediaLoader));
        showEmptyState(R.drawable.cf_icon_error_info, R.string.article_empty);
        // The empty state is configured, but its view is made invisible right away.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(RefreshListener.create(this));
        // The refresh spinner's start offset is 48dp and its end offset is 112dp.
        refreshLayout.setProgressViewOffset(false,
                DisplayUtils.dpToPx(48.0F),
                DisplayUtils.dpToPx(112.0F));

        setupHeaderButtons(view);
    }

    private void setupHeaderButtons(View view) {
        ArticleViewUtils.setupBackButton(view.findViewById(R.id.back), false);
        ArticleViewUtils.setupWriteButton(view.findViewById(R.id.article_write), -1,
                WriteButtonAction.create(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every resume and removed in onPause, so loader updates reach only a resumed
        // view. Data is loaded here only when the loader holds nothing yet.
        mediaLoader.addListener(loadListener);
        if (mediaLoader.isEmpty()) {
            loadData();
        }
        logSceneEnter();
    }

    private void logSceneEnter() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    /**
     * Logs the post-click event for image or video menus. Any other type, or a null menu, logs
     * nothing.
     */
    final void logPostClick() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mediaLoader.removeListener(loadListener);
    }

    @Override
    public void loadData() {
        mediaLoader.refresh();
    }

    /**
     * Unlike onResume, selecting the tab always reloads once the view is attached.
     */
    @Override
    public void onTabSelected() {
        if (!isAttachedToWindow()) {
            // ignored until the view is attached to a window
            return;
        }

        loadData();
        logSceneEnter();
    }

    @Override
    public MediaGridAdapter getListAdapter() {
        return (MediaGridAdapter) super.getListAdapter();
    }

    /**
     * Ignores null and the already-selected item. The row to scroll to is the media index divided
     * by spanCount, plus the header count. Example: media index 7 with 2 columns and 1 header
     * gives 7 / 2 + 1 = 4.
     */
    private void setSelectedItem(MootResponses.MootMediaResponse.Data data) {
        if (data == null || data.equals(getListAdapter().getSelectedItem())) {
            return;
        }

        getListAdapter().setSelectedItem(data);

        int index = mediaLoader.indexOfMedia(data) / spanCount + getListView().getHeaderViewsCount();
        getListView().setSelection(index);
    }

    /*
     * EVENT BUSSES
     */

    public static class MediaSelectedEvent {
        final MootResponses.MootMediaResponse.Data data;

        public MediaSelectedEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }

    @Subscribe
    public void onMediaItemClicked(MediaGridAdapter.MediaItemClickEvent event) {
        // -1 means the loader does not hold this item, and then no viewer opens. The viewer's data
        // source wraps the same loader and starts at the item's index.
        int index = mediaLoader.indexOfMedia(event.data);
        if (index != -1) {
            MediaViewerDataSource dataSource = new MediaViewerDataSource(mediaLoader);
            MediaViewerLauncher.show(MootMediaViewerDialog.create(getContext(),
                    MootMediaViewerDialog.From.ALL_MEDIA, dataSource, index));
        }
    }

    @Subscribe
    public void onPostClicked(MediaGridAdapter.MediaPostClickEvent event) {
        // Events with no data are dropped. The post number comes from the photo field or the video
        // field, depending on the item kind.
        if (event == null || event.data == null) {
            return;
        }
        if (event.data.isPhotoItem()) {
            PostNavigator.openArticle(event.data.postImage.postNo);
        }
        if (event.data.isVideoItem()) {
            PostNavigator.openArticle(event.data.postVideo.postNo);
        }
    }

    @Subscribe
    public void onSelectionChanged(MediaSelectedEvent event) {
        // Events for media that this loader does not hold are ignored.
        if (mediaLoader.containsMedia(event.data)) {
            setSelectedItem(event.data);
        }
    }
}
