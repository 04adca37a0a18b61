/*
 * Lays the loader's flat media list out as rows of columnCount cells: each adapter position is a
 * row, and a cell's media index is row * columnCount + column. Rows are built once and rebound on
 * reuse, and cells past the end stay invisible. The selected media gets a primary-colour
 * background, and setSelected redraws the grid to move it.
 */
package com.naver.plug.cafe.ui.media;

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
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;

/**
 * The grid of all photos or all videos: each row holds columnCount media from the loader (asking
 * for a row loads the next page when near the end). A tap on a thumbnail posts
 * {@link MediaClickEvent}, a tap on its article's subject {@link ArticleOpenEvent}.
 */
public class MediaAdapter extends BaseAdapter {

    public static class MediaClickEvent extends BusEvent {
        public final ArticleMedia media;

        public MediaClickEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    public static class ArticleOpenEvent extends BusEvent {
        public final ArticleMedia media;

        public ArticleOpenEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    private final Context context;
    private final int columnCount;
    private final MediaListLoader loader;
    private ArticleMedia selected;

    public MediaAdapter(Context context, int columnCount, MediaListLoader loader) {
        this.context = context;
        this.columnCount = columnCount;
        this.loader = loader;
    }

    public ArticleMedia getSelected() {
        return selected;
    }

    /** Marks the media shown in the viewer. */
    public void setSelected(ArticleMedia media) {
        selected = media;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 media in 3 columns gives (7 + 2) / 3 = 3 rows, the last holding one
        // media; 0 media gives 0 rows. columnCount must be positive.
        return (loader.getCount() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int row) {
        // Rows have no model object of their own, so the row number is returned as both item and
        // id.
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        // A recycled row already holds its cells; this assumes it came from this adapter with the
        // same columnCount.
        if (rowView == null) {
            rowView = new LinearLayout(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < columnCount; i++) {
                View cell = inflater.inflate(R.layout.item_media_cell, rowView, false);
                // Width 0 with weight 1 splits the row evenly; the cell's own layout height is
                // kept.
                rowView.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1f));
            }
        }
        for (int column = 0; column < columnCount; column++) {
            // With 3 columns, row 2 column 1 is index 7; an index at or past the count binds null.
            int index = row * columnCount + column;
            bindCell(rowView.getChildAt(column), index < loader.getCount() ? loader.getMedia(index) : null);
        }
        return rowView;
    }

    private void bindCell(View cell, final ArticleMedia media) {
        // INVISIBLE, not GONE, so an empty cell keeps its share of the row width.
        cell.setVisibility(media == null ? View.INVISIBLE : View.VISIBLE);
        if (media == null) {
            return;
        }
        ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail_image);
        Glide.with(context).load(media.getThumbnailUrl()).placeholder(R.drawable.cf_img_thumb_none).centerCrop().into(thumbnail);
        cell.findViewById(R.id.movie_icon).setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        // 0 is transparent, clearing a highlight a reused cell may still have; equals decides
        // which media is selected.
        cell.findViewById(R.id.thumbnail_layout).setBackgroundColor(media.equals(selected) ? GlinkSdk.getTheme().primaryColor : 0);
        TextView subject = (TextView) cell.findViewById(R.id.subject);
        subject.setText(media.subject);
        // Listeners are set again on each bind so a reused cell reports its current media.
        thumbnail.setOnClickListener(v -> EventBus.post(new MediaClickEvent(media)));
        subject.setOnClickListener(v -> EventBus.post(new ArticleOpenEvent(media)));
    }
}
