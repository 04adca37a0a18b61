/*
 * Shows a cafe's images or videos in a column list with a header and pull-to-refresh; the Menu
 * passed through the arguments decides which. MediaListLoader holds the pages. The fragment
 * registers loadListener in onResume and removes it in onPause, so adapter updates and errors
 * arrive only while it is resumed. refresh checks profile info first and reloads the list only
 * when that succeeds; it also fills in an empty menu name. Bus events open the viewer, open an
 * article or scroll to an item, each only for media already in the loaded list.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.viewer.adapter.MediaListAdapter;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

public class AllMediaFragmentView extends PlugListFragmentView {

    private SwipeRefreshLayout swipeRefresh;
    private int columnCount;
    private MediaListLoader mediaList;
    private Menu menu;

    /**
     * Any response redraws the adapter and a null response shows the error. In both cases the
     * refresh spinner is stopped.
     */
    private MediaListLoader.LoadListener loadListener = new MediaListLoader.LoadListener() {
        @Override
        public void onLoaded(ArticleResponse response, PlugError error) {
            if (response != null) {
                getListAdapter().notifyDataSetChanged();
            } else {
                showError(error);
            }
            swipeRefresh.setRefreshing(false);
        }
    };

    public AllMediaFragmentView(Context context) {
        super(context);
    }

    /**
     * The menu is stored under this key, and onCreate reads it back with the same key.
     */
    public static AllMediaFragmentView newInstance(Context context, Menu menu) {
        AllMediaFragmentView f = new AllMediaFragmentView(context);
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the menu stays null, yet onViewCreated and refresh dereference it, so
        // instances must come from newInstance.
        if (getArguments() != null) {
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

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
        // The header is 64dp tall on large screens and 56dp otherwise.
        headerView.getLayoutParams().height = DisplayUtils.dpToPx(GlinkSdk.isLargeScreen() ? 64.0F : 56.0F);

        getListView().addHeaderView(headerView);
        // Also used by setSelectedItem to turn an item index into a row index.
        columnCount = GlinkSdk.isLargeScreen() ? 3 : 2;
        mediaList = new MediaListLoader(getContext(), menu.getType());
        setListAdapter(new MediaAdapter(getContext(), columnCount, mediaList));
        showEmptyState(R.drawable.cf_icon_error_info, R.string.article_empty);
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(AllMediaRefreshListener.create(this));
        // The spinner appears between 48dp and 112dp from the top, clear of the header.
        swipeRefresh.setProgressViewOffset(false, DisplayUtils.dpToPx(48.0F), DisplayUtils.dpToPx(112.0F));
        bindHeaderActions(view);
    }

    private void bindHeaderActions(View parentView) {
        ArticleViewUtils.setupBackButton(parentView.findViewById(R.id.back), false);
        // Each write-button press logs a post click for the current menu type.
        ArticleViewUtils.setupWriteButton(parentView.findViewById(R.id.article_write), -1, this::logPostClick);
    }

    @Override
    public void onResume() {
        super.onResume();

        mediaList.addListener(loadListener);
        // Loads only when nothing is loaded yet, so pages already fetched survive a pause and
        // resume.
        if (mediaList.isEmpty()) {
            refresh();
        }
        // Only the IMAGES and VIDEOS types are logged; any other type logs nothing.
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

        mediaList.removeListener(loadListener);
    }

    @Override
    public void refresh() {
        // The list reload waits for a successful profile request. On failure the error is shown
        // and the spinner is stopped here, because loadListener is never called.
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                hideError();
                mediaList.reload();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
                swipeRefresh.setRefreshing(false);
            }
        });

        // 메뉴 이름이 비어있으면 메뉴 목록을 요청하여 포토/동영상 목록의 이름을 채운다.
        if (TextUtils.isEmpty(menu.getMenuName())) {
            ApiRequests.menusRequest.execute(getContext(), new RequestListener<Responses.MenusResponse>() {
                @Override
                public void onSuccess(Responses.MenusResponse response) {
                    // Any type other than IMAGES takes the video name.
                    menu.setMenuName(menu.getType() == Menu.Type.IMAGES
                            ? response.metadata.allPhotos
                            : response.metadata.allVideos);
                }
            });
        }
    }

    @Override
    public void onShown() {
        // Unlike onResume, this refreshes every time the view is shown, but only while it is
        // attached.
        if (!isAttachedToWindow()) {
            return;
        }
        refresh();
        logSceneEnter();
    }

    @Override
    public MediaAdapter getListAdapter() {
        return (MediaAdapter) super.getListAdapter();
    }

    private void setSelectedItem(ArticleMedia media) {
        // Null media, or media that is already selected, leaves the selection and the scroll
        // position unchanged.
        if (media == null || media.equals(getListAdapter().getSelected())) {
            return;
        }
        getListAdapter().setSelected(media);
        // Example: with 2 columns and one header, index 5 gives row 2 and list selection 3.
        int row = mediaList.indexOfMedia(media) / columnCount;
        int selection = row + getListView().getHeaderViewsCount();
        getListView().setSelection(selection);
    }

    @Subscribe
    public void onMediaClicked(MediaAdapter.MediaClickEvent event) {
        // Opens the viewer over all loaded media at the item's index, only when canOpen(false)
        // returns false.
        if (mediaList.containsMedia(event.media)
                && !event.media.canOpen(false)) {
            int index = mediaList.indexOfMedia(event.media);
            MediaListAdapter adapter = new MediaListAdapter(mediaList);
            MediaViewerLauncher.show(MediaViewerDialog.create(
                    getContext(), MediaViewerDialog.From.ALL_MEDIA, adapter, index));
        }
    }

    @Subscribe
    public void onArticleOpened(MediaAdapter.ArticleOpenEvent event) {
        // Opens the article only when the item is loaded and canOpen(true) returns false.
        if (mediaList.containsMedia(event.media)
                && !event.media.canOpen(true)) {
            PostNavigator.openArticle(event.media.articleId);
        }
    }

    @Subscribe
    public void onScrollToMedia(SelectMediaEvent event) {
        if (mediaList.containsMedia(event.media)) {
            setSelectedItem(event.media);
        }
    }

    /**
     * 선택된 미디어를 표시하시오.
     */
    public static class SelectMediaEvent {
        /**
         * Media to select; it is ignored if it is not in the loaded list.
         */
        final ArticleMedia media;

        public SelectMediaEvent(ArticleMedia media) {
            this.media = media;
        }
    }
}
