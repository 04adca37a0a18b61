/*
 * Holds chat messages as single-type list rows for a ListView, wrapping each ChattingMessage in a
 * ChattingItem. New messages come in through addMessages, either appended at the bottom or
 * prepended at the top in their given order. markDeleted swaps a message's row for a
 * deleted-flagged one at the same position. getView inflates and pads a row once per recycled
 * view, caches a ChattingMessageViewHolder in its tag, binds the message and routes row clicks to
 * the listener set through setListener.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChattingAdapter extends ArrayAdapter<ChattingAdapter.ChattingItem> {
    private static final int VIEW_TYPE_MESSAGE = 0;

    private OnChattingItemClickListener listener;
    /**
     * When true, rows get 2dp top and bottom padding instead of 6dp, and the flag also goes to the
     * view holder, which then hides the profile image.
     */
    private boolean compact;

    public ChattingAdapter(Context context, boolean compact) {
        super(context, 0);
        this.compact = compact;
    }

    /**
     * Prepending walks the batch backwards, inserting each item at index 0. With batch [a, b, c]
     * and list [x], the list becomes [c, x], then [b, c, x], then [a, b, c, x], so the batch keeps
     * its order above the existing rows.
     */
    public void addMessages(boolean long2prepend, List<ChattingMessage> messages) {
        List<ChattingItem> items = new ArrayList<>();
        for (ChattingMessage msg : messages) {
            items.add(toItem(msg));
        }

        if (long2prepend) {
            // add messages to front of list, keeping the list in order.
            for (int i = items.size() - 1; i >= 0; i--) {
                insert(items.get(i), 0);
            }
        } else {
            addAll(items);
        }
    }

    private ChattingItem toItem(ChattingMessage msg) {
        return new ChattingItem(VIEW_TYPE_MESSAGE, msg);
    }

    /**
     * Finds the first item whose message has the same streamingMessageId and removes it. It then
     * sets deleted on the passed message and inserts it at that same index: a match at index 2 of
     * 5 rows stays at index 2. Nothing changes if no id matches.
     */
    public void markDeleted(ChattingMessage deleteMsg) {
        int deleteIdx = -1;
        for (int i = 0; i < getCount(); i++) {
            ChattingItem item = getItem(i);
            if (item != null && item.message != null &&
                    TextUtils.equals(item.message.streamingMessageId, deleteMsg.streamingMessageId)) {
                deleteIdx = i;
                break;
            }
        }

        if (deleteIdx != -1) {
            remove(getItem(deleteIdx));

            deleteMsg.deleted = true;
            insert(toItem(deleteMsg), deleteIdx);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_MESSAGE:
                if (convertView == null) {
                    convertView = LayoutInflater
                            .from(getContext()).inflate(R.layout.item_chatting_message, parent, false);

                    if (compact) {
                        convertView.setPadding(0, DisplayUtils.dpToPx(2),
                                0, DisplayUtils.dpToPx(2));
                    } else {
                        convertView.setPadding(0, DisplayUtils.dpToPx(6),
                                0, DisplayUtils.dpToPx(6));
                    }
                }

                // The holder lives in the view tag so a recycled row reuses its looked-up child
                // views instead of building a new holder.
                ChattingMessageViewHolder holder = (ChattingMessageViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ChattingMessageViewHolder(convertView);
                    convertView.setTag(holder);
                }

                final ChattingItem item = getItem(position);

                holder.bind(getContext(), item.message, compact);
                // A fresh listener is set on every bind so a click reports the item now shown in
                // this row, not the one the recycled view first held.
                convertView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                return convertView;

            // toItem only ever creates VIEW_TYPE_MESSAGE items, so any other type ends here.
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    void setListener(OnChattingItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnChattingItemClickListener {
        void onItemClick(ChattingItem item);
    }

    public static class ChattingItem {
        public final int viewType;
        public final ChattingMessage message;

        ChattingItem(int viewType, ChattingMessage message) {
            this.viewType = viewType;
            this.message = message;
        }
    }
}
