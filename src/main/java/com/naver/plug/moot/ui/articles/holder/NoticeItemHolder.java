/*
 * Shows one notice post as a list row, with its title and its creation time formatted by
 * DateFormatter.
 */
package com.naver.plug.moot.ui.articles.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.model.Post.Post;

/**
 * A notice row on top of a board's list: its title and date.
 */
public class NoticeItemHolder {
    private final TextView titleView;
    private final TextView dateView;

    /**
     * Both child views are looked up once here, so each bind call only sets text.
     */
    public NoticeItemHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        dateView = (TextView) view.findViewById(R.id.write_date);
    }

    public void bind(Context context, Post post) {
        titleView.setText(post.getTitle());
        dateView.setText(DateFormatter.format(post.getCreatedAt()));
    }
}
