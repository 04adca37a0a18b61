/*
 * Lays the lounge's media out as a grid on a plain list. Each adapter item is a row index, and
 * each row is a LinearLayout of spanCount equal-width cells. The media themselves are read from
 * the MediaViewer by flat index, so the row count follows the viewer's count. One selected item is
 * outlined in the theme colour. Taps are not handled here but posted to the EventBus as
 * MediaItemClickEvent or MediaPostClickEvent.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

/**
 * The lounge's photos or videos in rows of spanCount cells. A tap on a picture posts
 * MediaItemClickEvent, a tap on its post link MediaPostClickEvent.
 */
public class MediaGridAdapter extends BaseAdapter {

    /**
     * Posted when a cell's thumbnail is tapped, carrying that cell's media.
     */
    public static class MediaItemClickEvent extends BusEvent {
        public final MootResponses.MootMediaResponse.Data data;

        public MediaItemClickEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }

    /**
     * Posted when a cell's open-post text is tapped, carrying that cell's media.
     */
    public static class MediaPostClickEvent extends BusEvent {
        public final MootResponses.MootMediaResponse.Data data;

        public MediaPostClickEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }

    private final Context context;
    private final int spanCount;
    private final MediaViewer mediaViewer;
    /**
     * Compared by equals in bindCell to decide which cell gets the highlight; null highlights
     * nothing.
     */
    private MootResponses.MootMediaResponse.Data selectedItem;

    public MediaGridAdapter(Context context, int spanCount, MediaViewer mediaViewer) {
        this.context = context;
        this.spanCount = spanCount;
        this.mediaViewer = mediaViewer;
    }

    public MootResponses.MootMediaResponse.Data getSelectedItem() {
        return selectedItem;
    }

    /** Marks the media shown in the viewer. */
    public void setSelectedItem(MootResponses.MootMediaResponse.Data data) {
        selectedItem = data;
        // Rows are rebound so the old cell loses the highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows. For example, 7 media with spanCount 3 give (7 + 2) / 3 = 3
        // rows, and 0 media give 0 rows.
        return (mediaViewer.getCount() + spanCount - 1) / spanCount;
    }

    @Override
    public Object getItem(int row) {
        // Items are row numbers, not media; getView maps each row to media indexes itself.
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        // A row is built once with spanCount cells; recycled rows from this adapter already have
        // that many children.
        if (rowView == null) {
            rowView = new LinearLayout(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < spanCount; i++) {
                View cell = inflater.inflate(R.layout.item_media_cell, rowView, false);
                // Width 0 with weight 1 splits the row evenly among the cells, while the height is
                // taken from the inflated cell layout.
                rowView.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1f));
            }
        }
        for (int column = 0; column < spanCount; column++) {
            // Flat index of the cell. With spanCount 3, row 2, column 1 is media 7; any index at
            // or past the count gets null.
            int index = row * spanCount + column;
            bindCell(rowView.getChildAt(column), index < mediaViewer.getCount() ? mediaViewer.getMediaAt(index) : null);
        }
        return rowView;
    }

    private void bindCell(View cell, final MootResponses.MootMediaResponse.Data data) {
        // Empty cells become INVISIBLE rather than GONE, so they keep their width and the last
        // row's cells stay aligned with the rows above.
        cell.setVisibility(data == null ? View.INVISIBLE : View.VISIBLE);
        if (data == null) {
            return;
        }
        // A video item takes its thumbnail from the video's content, and anything else from the
        // image's content.
        MootResponses.MootMediaResponse.Content content = data.isVideoItem() ? data.postVideo.content : data.postImage.content;
        ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail_image);
        Glide.with(context).load(MediaUrlBuilder.build(content.imageUrl, MootAccount.ARTICLES_LIST_PHOTO))
                .placeholder(R.drawable.cf_img_thumb_none).centerCrop().into(thumbnail);
        cell.findViewById(R.id.movie_icon).setVisibility(data.isVideoItem() ? View.VISIBLE : View.GONE);
        // The selected item's frame gets the theme's primary colour; the others get 0, which is
        // fully transparent.
        cell.findViewById(R.id.thumbnail_layout).setBackgroundColor(data.equals(selectedItem) ? GlinkSdk.getTheme().primaryColor : 0);
        TextView subject = (TextView) cell.findViewById(R.id.subject);
        subject.setText(R.string.moot_media_open_post);
        // Click listeners are set again on every bind because cells are recycled, so each one
        // captures the data now shown.
        thumbnail.setOnClickListener(v -> EventBus.post(new MediaItemClickEvent(data)));
        subject.setOnClickListener(v -> EventBus.post(new MediaPostClickEvent(data)));
    }
}
