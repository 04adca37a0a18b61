/*
 * Turns the streaming-home response into a flat list of typed rows for a ListView and renders each
 * row by its view type. setHomeResponse rebuilds every row at once: for the all-streaming list it
 * builds live, popular-streamer and VOD sections, and for a profile it builds a message row
 * followed by that user's live and video rows. Paging then edits the list in place.
 * appendLiveStreamings swaps the single load-more row for the next live page, and appendVideos
 * adds video rows at the end. Because of this, VOD rows must stay the last section. Each Item
 * pairs a view type with its data, and getView dispatches on that type.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.streaming.streamings.popular.PopularStreamersSection;
import com.naver.plug.cafe.ui.streaming.streamings.popular.StreamingItemView;
import com.naver.plug.cafe.util.CommentCountFormatter;
import com.naver.plug.cafe.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

class StreamingsAdapter extends BaseAdapter {


    /**
     * These values double as ListView view-type ids, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_LIVE_HEADER = 0;
    private static final int TYPE_VOD_HEADER = 1;
    private static final int TYPE_STREAMING_ITEM = 2;
    private static final int TYPE_LOAD_MORE = 3;
    private static final int TYPE_POPULAR_HEADER = 4;
    private static final int TYPE_POPULAR_STREAMERS = 5;
    private static final int TYPE_EMPTY = 6;
    private static final int TYPE_PROFILE_EMPTY = 7;
    private static final int TYPE_LIVE_MESSAGE = 8;
    private static final int TYPE_DIVIDER = 9;

    private final Context context;
    private final StreamingsFragmentView.Type type;
    /**
     * This list is rebuilt in place and never replaced. Every mutation is followed by
     * notifyDataSetChanged so the ListView sees it.
     */
    private List<Item> items;

    private View.OnClickListener loadMoreListener;
    private View.OnClickListener sortClickListener;

    /**
     * This value only picks the label of the VOD header's sort button. The fragment passes it in
     * with each home response.
     */
    private StreamingsFragmentView.SORT_BY sortBy;

    StreamingsAdapter(Context context, StreamingsFragmentView.Type type) {
        this.context = context;
        this.type = type;
        this.items = new ArrayList<Item>();
        this.sortBy = StreamingsFragmentView.SORT_BY.NEWEST;
    }

    /**
     * The list is cleared and refilled in section order, so the earlier rows are discarded. In the
     * all-streaming branch, the local lists named items shadow the field and hold only one
     * section's rows.
     */
    void setHomeResponse(StreamingHomeResponse home, StreamingsFragmentView.SORT_BY sortType) {
        this.sortBy = sortType;
        items.clear();

        List<Item> addItems = new ArrayList<Item>();
        switch (type) {
            case ALL_STREAMING: {
                // A zero total gives a plain header plus an empty row. Otherwise the formatted
                // count follows the title after a space, so 5 live streams give a header reading
                // "<live title> " plus the formatted 5.
                int liveCount = home.live.metadata.totalCount;
                if (liveCount == 0) {
                    addItems.add(new Item(TYPE_LIVE_HEADER, GlinkSdk.getString(R.string.live_inprogress)));
                    addItems.add(new Item(TYPE_EMPTY, null));
                } else {
                    addItems.add(new Item(TYPE_LIVE_HEADER, GlinkSdk.getString(R.string.live_inprogress) + " " + CommentCountFormatter.format(context, liveCount)));
                    List<Item> items = toStreamingItems(home.live);
                    addItems.addAll(items);
                }

                StreamingHomeResponse.StreamingMembers popularStreamers = home.popularStreamer;
                // The popular section is skipped entirely when the response has no popular
                // streamers or an empty list, so no header is left without content.
                if (popularStreamers != null && !popularStreamers.streamers.isEmpty()) {
                    addItems.add(new Item(TYPE_POPULAR_HEADER, GlinkSdk.getString(R.string.live_popular_streamer)));
                    addItems.add(new Item(TYPE_POPULAR_STREAMERS, popularStreamers.streamers));
                }

                int videoCount = home.vod.metadata.totalCount;
                if (videoCount == 0) {
                    addItems.add(new Item(TYPE_VOD_HEADER, GlinkSdk.getString(R.string.live_end)));
                    addItems.add(new Item(TYPE_EMPTY, null));
                } else {
                    addItems.add(new Item(TYPE_VOD_HEADER, GlinkSdk.getString(R.string.live_end) + " " + CommentCountFormatter.format(context, videoCount)));
                    List<Item> items = toVideoItems(home.vod);
                    addItems.addAll(items);
                }
                break;
            }
            case PROFILE_STREAMING: {
                // The message row is chosen only from the live page, while the empty placeholder
                // below depends on the whole response through home.isEmpty().
                if (home.live.streamings.isEmpty()) {
                    addItems.add(new Item(TYPE_LIVE_MESSAGE, context.getString(R.string.empty_live_message)));
                } else {
                    addItems.add(new Item(TYPE_LIVE_MESSAGE, context.getString(R.string.on_live_message)));
                }
                if (home.isEmpty()) {
                    addItems.add(new Item(TYPE_PROFILE_EMPTY, null));
                } else {
                    // The divider row exists only in landscape, so row positions differ between
                    // orientations.
                    if (GlinkSdk.isLandscape()) {
                        addItems.add(new Item(TYPE_DIVIDER, null));
                    }

                    addItems.addAll(toStreamingItems(home.live));
                    addItems.addAll(toVideoItems(home.vod));
                }
                break;
            }
        }

        items.addAll(addItems);

        notifyDataSetChanged();
    }

    /**
     * Rows are added in response order. A load-more row is appended only when the page's metadata
     * says it is not the last page. It is the only place that creates TYPE_LOAD_MORE rows.
     */
    private List<Item> toStreamingItems(StreamingsResponse response) {
        List<Item> addItems = new ArrayList<Item>();
        for (StreamingsResponse.Streaming item : response.streamings) {
            addItems.add(new Item(TYPE_STREAMING_ITEM, item));
        }

        if (!response.metadata.last) {
            addItems.add(new Item(TYPE_LOAD_MORE, null));
        }

        return addItems;
    }

    /**
     * Unlike live pages, video pages never get a load-more row, because the fragment pages videos
     * from its scroll listener instead.
     */
    private List<Item> toVideoItems(StreamingVideosResponse response) {
        List<Item> addItems = new ArrayList<Item>();
        for (StreamingVideosResponse.StreamingVideo item : response.streamingVideos) {
            addItems.add(new Item(TYPE_STREAMING_ITEM, item));
        }
        return addItems;
    }

    /**
     * If no load-more row exists, the call is ignored, since there is no anchor for the page. The
     * load-more row is removed and the new rows are inserted at its index, so live rows stay above
     * the popular and VOD sections. For example, [header, S1, S2, more, popular header, ...]
     * becomes [header, S1, S2, S3, S4, more?, popular header, ...], with the new load-more row
     * present only if the page is not last.
     */
    void appendLiveStreamings(StreamingsResponse response) {
        int loadMoreIndex = findFirstItemOfType(TYPE_LOAD_MORE);
        if (loadMoreIndex == -1) {
            return;
        }

        items.remove(loadMoreIndex);
        items.addAll(loadMoreIndex, toStreamingItems(response));
        notifyDataSetChanged();
    }

    /**
     * This is a linear scan that returns the first matching position or -1. Only live sections
     * produce load-more rows, so the match is always the live one.
     */
    private int findFirstItemOfType(int type) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    void appendVideos(StreamingVideosResponse response) {
        // Inserting at items.size() is a plain append, which relies on video rows being the final
        // section.
        items.addAll(items.size(), toVideoItems(response));
        notifyDataSetChanged();
    }

    /**
     * Only the first row whose id matches is removed, whether it is live or a video. Section
     * header counts are left as they were.
     */
    void removeStreaming(String streamId) {
        Item remove = findStreamingItem(streamId);
        if (remove != null) {
            items.remove(remove);
            notifyDataSetChanged();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches a row whose streamingId is
     * null.
     */
    private Item findStreamingItem(String streamId) {
        for (Item item : items) {
            if (item.data instanceof StreamingsResponse.Streaming) {
                if (TextUtils.equals(streamId, ((StreamingsResponse.Streaming) item.data).streamingId)) {
                    return item;
                }
            } else if (item.data instanceof StreamingVideosResponse.StreamingVideo) {
                if (TextUtils.equals(streamId, ((StreamingVideosResponse.StreamingVideo) item.data).streamingId)) {
                    return item;
                }
            }
        }

        return null;
    }

    void setLoadMoreListener(View.OnClickListener listener) {
        loadMoreListener = listener;
    }

    void setSortClickListener(View.OnClickListener listener) {
        sortClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Item getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts and removals.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of TYPE_ constants (0 to 9). A type value at or above it
        // breaks view recycling in the ListView.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_LIVE_HEADER:
            case TYPE_VOD_HEADER:
            case TYPE_POPULAR_HEADER: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_subtitle, parent, false);
                }
                // Header rows carry their title text as a String in data.
                String title = (String) getItemAt(position).data;
                ((TextView) view.findViewById(R.id.subtitle)).setText(title);

                TextView sorterView = (TextView) view.findViewById(R.id.streaming_order);

                View dividerView = view.findViewById(R.id.divider);
                // In landscape the divider's first margin argument is 16dp converted to pixels.
                // Otherwise it gets -1, like the other three sides.
                int margin = GlinkSdk.isLandscape() ? DisplayUtils.dpToPx(16.0F) : -1;
                DisplayUtils.setMargins(dividerView, margin, -1, -1, -1);

                if (type == TYPE_POPULAR_HEADER) {
                    dividerView.setVisibility(View.INVISIBLE);
                } else if (type == TYPE_VOD_HEADER) {
                    sorterView.setVisibility(View.VISIBLE);
                    // The label is preset to the newest-first text, so a sort value without a case
                    // below still shows a label.
                    String text = GlinkSdk.getString(R.string.search_recent);
                    switch (sortBy) {
                        case NEWEST:
                            text = GlinkSdk.getString(R.string.search_recent);
                            break;
                        case VIEWS:
                            text = GlinkSdk.getString(R.string.live_vod_sort_viewcount);
                            break;
                    }
                    sorterView.setText(text);
                    if (sortClickListener != null) {
                        sorterView.setOnClickListener(sortClickListener);
                    }
                } else {
                    sorterView.setVisibility(View.GONE);
                }
                return view;
            }
            case TYPE_STREAMING_ITEM: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_streaming, parent, false);
                }
                // The StreamingItemView holder is cached in the view's tag, so it is created once
                // per inflated row and reused on recycling.
                StreamingItemView itemView = (StreamingItemView) view.getTag();
                if (itemView == null) {
                    itemView = new StreamingItemView(view);
                    view.setTag(itemView);
                }

                Object data = getItemAt(position).data;
                // One layout serves both live streams and videos; the data's runtime class picks
                // the bind method.
                if (data instanceof StreamingsResponse.Streaming) {
                    itemView.bindStreaming(context, (StreamingsResponse.Streaming) data);
                } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
                    itemView.bindVideo(context, (StreamingVideosResponse.StreamingVideo) data);
                }

                return view;
            }
            case TYPE_LOAD_MORE: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_load_more, parent, false);
                }

                View moreView = view.findViewById(R.id.load_more);
                // The listener is reassigned on every bind because recycled views may come from an
                // earlier list state.
                moreView.setOnClickListener(loadMoreListener);

                return view;
            }
            case TYPE_POPULAR_STREAMERS: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_popular_streamers, parent, false);
                }
                PopularStreamersSection section = (PopularStreamersSection) view.getTag();
                if (section == null) {
                    section = new PopularStreamersSection(context, view);
                    view.setTag(section);
                }

                // This is the raw streamer list stored by setHomeResponse for the popular section.
                List streamers = (List) getItemAt(position).data;
                section.setStreamers(streamers);

                return view;
            }
            case TYPE_EMPTY: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_empty, parent, false);
                }
                return view;
            }
            case TYPE_PROFILE_EMPTY: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_profile_empty, parent, false);
                    // The padding is computed only when the view is inflated, so a recycled row
                    // keeps its first value. For example, a parent 1200px high in portrait gives
                    // 1200 / 4 = 300px plus 20dp. In landscape the divisor is 12.
                    TextView textView = (TextView) view.findViewById(R.id.live_empty_text);

                    final int divisor = GlinkSdk.isLandscape() ? 12 : 4;
                    int paddingTop = (parent.getHeight()) / divisor;
                    int margin = DisplayUtils.dpToPx(20.0F);
                    textView.setPadding(0, paddingTop + margin, 0, 0);
                }
                return view;
            }
            case TYPE_LIVE_MESSAGE: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_live_message, parent, false);
                }

                TextView textView = (TextView) view.findViewById(R.id.text);
                Object data = getItemAt(position).data;
                if (data instanceof String) {
                    // The message string is parsed as HTML, so markup in the resource is rendered
                    // rather than shown as text.
                    textView.setText(Html.fromHtml((String) data));
                }
                return view;
            }
            case TYPE_DIVIDER: {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.item_streamings_divider, parent, false);
                }
                return view;
            }
            default:
                // Any view type outside the ten constants ends here with an exception.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    /**
     * data is a String for header and message rows, a Streaming or StreamingVideo for streaming
     * rows, the streamer list for the popular row, and null for the empty, divider and load-more
     * rows.
     */
    static class Item {
        public final int viewType;
        public final Object data;

        Item(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }
}
