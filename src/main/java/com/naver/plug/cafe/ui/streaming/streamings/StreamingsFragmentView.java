/*
 * Shows the streaming list screen, either for all streams or for one user's profile, depending on
 * whether a user id was given. It loads the home response into a StreamingsAdapter and then pages
 * in more content in two ways. The load-more row fetches further live pages, and scrolling near
 * the bottom fetches further video pages. Each pager uses the last stored response's metadata as
 * its cursor and one in-flight request field as a guard. Sort changes, swipe refresh and login
 * events all re-run loadData, which rebuilds the adapter. Event-bus subscriptions remove deleted
 * streams from the list.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerDialog;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerPresenter;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StreamingsFragmentView extends PlugListFragmentView {
    enum Type {
        ALL_STREAMING,
        PROFILE_STREAMING
    }

    public enum SORT_BY {
        /**
         * The int value is sent to the streaming API as the sort parameter for both the home and
         * video requests.
         */
        NEWEST(0), VIEWS(1);

        final int type;

        SORT_BY(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private Type type;

    private String userId;

    /**
     * This field is read by every home and video request and by the adapter's sort label. It is
     * reset to NEWEST each time the view is created.
     */
    SORT_BY sortBy;

    private SwipeRefreshLayout swipeRefresh;
    private View createButton;

    private StreamingsAdapter adapter;

    /**
     * Each request field is non-null only while its request runs. It blocks duplicate page loads
     * and is cleared in onFinally, so a failed request can be retried.
     */
    private Request<StreamingsResponse> liveMoreRequest;
    private Request<StreamingVideosResponse> vodMoreRequest;

    /**
     * These hold the most recently loaded page of each kind. Their metadata supplies the last-page
     * flag and the lastStreamingId cursor for the next request.
     */
    public StreamingsResponse liveResponse;
    public StreamingVideosResponse vodResponse;

    public static StreamingsFragmentView newAllStreamingInstance(Context context) {
        return newInstance(context, null);
    }

    public static StreamingsFragmentView newInstance(Context context, String userId) {
        StreamingsFragmentView streamingsFragmentView = new StreamingsFragmentView(context);
        Bundle args = new Bundle();
        // A null or empty user id selects the all-streaming list. Any other value selects that
        // user's profile list.
        Type type = TextUtils.isEmpty(userId) ? Type.ALL_STREAMING : Type.PROFILE_STREAMING;
        args.putSerializable("com.naver.glink.ARG_TYPE", type);
        args.putString("com.naver.glink.ARG_USER_ID", userId);
        streamingsFragmentView.setArguments(args);
        return streamingsFragmentView;
    }

    public StreamingsFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_streamings, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        type = (Type) getArguments().getSerializable("com.naver.glink.ARG_TYPE");
        userId = getArguments().getString("com.naver.glink.ARG_USER_ID");
        sortBy = SORT_BY.NEWEST;

        // The 8dp footer spacer is a ListView footer view, not an adapter row, so it has no Item.
        View footerView = DisplayUtils.createSpacer(getContext(), getListView(), DisplayUtils.dpToPx(8.0F),
                android.R.color.transparent);
        getListView().addFooterView(footerView);

        adapter = new StreamingsAdapter(getContext(), type);
        adapter.setLoadMoreListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                loadMoreStreamings();
            }
        });
        adapter.setSortClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showSortDialog();
            }
        });
        setListAdapter(adapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                // Fetch the next page of videos once fewer than 10 items remain below the visible ones
                if (total < first + visibleCount + 10) {
                    loadMoreVideos();
                }
            }
        });

        createButton = view.findViewById(R.id.create_streaming);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(StreamingsRefreshListener.create(this));

        if (type == Type.PROFILE_STREAMING) {
            // Profile lists get a 48dp header spacer. The refresh indicator is offset to move
            // between 48dp and 112dp so it starts below that spacer.
            int top = DisplayUtils.dpToPx(48.0F);
            View headerView = DisplayUtils.createSpacer(getContext(), getListView(), top, android.R.color.transparent);
            getListView().addHeaderView(headerView);
            swipeRefresh.setProgressViewOffset(false, DisplayUtils.dpToPx(48.0F), DisplayUtils.dpToPx(112.0F));
        }

        if (type == Type.PROFILE_STREAMING) {
            final View backView = view.findViewById(R.id.back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    PostNavigator.popLastChild();
                }
            });
        }

        loadData();
    }

    @Override
    public void onShown() {
        super.onShown();
        JackpotLogger.log(JackpotEvent.SCENE_ENTER.STREAMING_LIST);
    }

    private void startLive() {
        StreamingAvailability.startStreaming(getContext(), false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition goes through the ListView, whose positions count the header views
        // added above; the header and footer spacers have no item.
        StreamingsAdapter.Item item = (StreamingsAdapter.Item) l.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        Object data = item.data;
        if (data instanceof StreamingsResponse.Streaming) {
            String streamingId = ((StreamingsResponse.Streaming) data).streamingId;
            StreamingViewerDialog.showStreaming(getContext(), streamingId);
        } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
            String videoId = ((StreamingVideosResponse.StreamingVideo) data).streamingId;
            StreamingViewerDialog.showVideo(getContext(), videoId);
        }
    }

    @Override
    public void loadData() {
        // When RTMP is unavailable, nothing is loaded and the list stays as it is.
        if (!StreamingAvailability.isRtmpAvailable()) {
            return;
        }

        // The home request depends on the cached cafe profile. If it is missing, the profile is
        // fetched first and loadData runs again on success, this time passing this check. Nothing
        // retries it on failure.
        if (ApiRequests.forStreamingCafeRequest.getCachedResponse() == null) {
            ApiRequests.forStreamingCafeRequest.execute(getContext(), new RequestListener<Responses.ProfileInfo>() {
                @Override
                public void onSuccess(@NonNull Responses.ProfileInfo response) {
                    handleProfile(response);
                }

                public void handleProfile(Responses.ProfileInfo response) {
                    loadData();
                }
            });
            return;
        }

        if (type == Type.ALL_STREAMING) {
            // The create button shows only if the SDK supports streaming and the cached profile
            // grants live authority.
            boolean authorized = StreamingAvailability.isSdkSupported()
                    && ApiRequests.forStreamingCafeRequest.getCachedResponse().liveAuthority;
            createButton.setVisibility(authorized ? View.VISIBLE : View.GONE);
            GlinkSdk.getTheme().setThemedDrawable(createButton, R.drawable.cf_btn_flvideo);
            createButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    startLive();
                    JackpotLogger.log(JackpotEvent.CLICK.STREAMING_LIST_LIVE_START);
                }
            });
        }

        StreamingLoader.fetchStreamingHome(userId, sortBy.getType()).showProgress(true).execute(getContext(), new RequestListener<StreamingHomeResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingHomeResponse response) {
                handleHome(response);
            }

            public void handleHome(StreamingHomeResponse response) {
                // The adapter is rebuilt first, then both paging cursors are replaced, so later
                // page loads continue from this response rather than an older one.
                adapter.setHomeResponse(response, sortBy);
                liveResponse = response.live;
                vodResponse = response.vod;
                StreamingsFragmentView.this.hideError();
            }

            @Override
            public void onFailure(PlugError error) {
                StreamingsFragmentView.this.showError(error);
            }

            @Override
            public void onFinally(@Nullable StreamingHomeResponse response, @Nullable PlugError error) {
                handleFinally(response, error);
            }

            public void handleFinally(@Nullable StreamingHomeResponse response,
                                      @Nullable PlugError error) {
                // This runs on success and failure alike, ending a swipe-refresh spinner started
                // by StreamingsRefreshListener.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadMoreStreamings() {
        if (liveMoreRequest != null) {
            return;
        }
        // The pager does nothing while a request is in flight, before any home response exists, or
        // once the last live page has been reached.
        StreamingsResponse lastLiveResponse = liveResponse;
        if (lastLiveResponse == null) {
            return;
        }

        StreamingsResponse.Metadata metadata = lastLiveResponse.metadata;
        if (metadata == null || metadata.last) {
            return;
        }

        // lastStreamingId from the previous page serves as the cursor. The adapter then swaps its
        // load-more row for the returned rows.
        liveMoreRequest = StreamingLoader.fetchStreamings(userId, metadata.lastStreamingId);
        liveMoreRequest.execute(getContext(), new RequestListener<StreamingsResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingsResponse response) {
                handleMore(response);
            }

            public void handleMore(StreamingsResponse response) {
                // The stored response becomes the new cursor, so its last flag decides whether
                // another load-more row appears.
                liveResponse = response;
                adapter.appendLiveStreamings(response);
            }

            @Override
            public void onFinally(@Nullable StreamingsResponse response, @Nullable
                    PlugError error) {
                handleMoreFinally(response, error);
            }

            public void handleMoreFinally(@Nullable StreamingsResponse response,
                                          @Nullable PlugError error) {
                liveMoreRequest = null;
            }
        });
    }

    private void loadMoreVideos() {
        if (vodMoreRequest != null) {
            return;
        }
        StreamingVideosResponse lastVodResponse = vodResponse;
        if (lastVodResponse == null) {
            return;
        }
        StreamingVideosResponse.Metadata metadata = lastVodResponse.metadata;
        if (metadata == null || metadata.last) {
            return;
        }

        // The current sort is sent with the cursor so the next page continues in the same order as
        // the rows already shown.
        vodMoreRequest = StreamingLoader.fetchStreamingVideos(userId, metadata.lastStreamingId, sortBy.getType());
        vodMoreRequest.execute(getContext(), new RequestListener<StreamingVideosResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingVideosResponse response) {
                handleVideos(response);
            }

            public void handleVideos(StreamingVideosResponse response) {
                vodResponse = response;
                // Video pages are appended at the end of the adapter, after all other sections.
                adapter.appendVideos(response);
            }

            @Override
            public void onFinally(@Nullable StreamingVideosResponse response, @Nullable PlugError error) {
                handleVideosFinally(response, error);
            }

            public void handleVideosFinally(@Nullable StreamingVideosResponse response, @Nullable PlugError error) {
                vodMoreRequest = null;
            }
        });
    }

    /**
     * This handler, called through the event bus, removes the deleted stream's row, whether it is
     * live or a video, without reloading.
     */
    @Subscribe
    public void onStreamingDeleted(StreamingViewerPresenter.StreamingDeletedEvent event) {
        adapter.removeStreaming(event.streamId);
    }

    @Subscribe
    public void onLoginChanged(LoginHelper.LoginEvent event) {
        // A login change can alter live authority and content, so the whole list is reloaded.
        loadData();
    }

    public void showSortDialog() {
        List<Pair<String, Runnable>> actions = new ArrayList<Pair<String, Runnable>>();
        // Each choice stores the new order and reloads the home response. The adapter learns the
        // order from setHomeResponse and updates the VOD header's label.
        actions.add(new Pair<String, Runnable>(getStringById(R.string.search_recent), () -> {
            sortBy = SORT_BY.NEWEST;
            loadData();
        }));
        actions.add(new Pair<String, Runnable>(getStringById(R.string.live_vod_sort_viewcount), () -> {
            sortBy = SORT_BY.VIEWS;
            loadData();
        }));
        ItemsDialogFragmentView.showActions(getContext(), "Sort", actions, -1);
    }
}
