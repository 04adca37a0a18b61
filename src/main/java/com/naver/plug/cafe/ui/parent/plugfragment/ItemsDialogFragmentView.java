/*
 * Builds and shows a list dialog whose rows are section headers, selectable items and "more" rows,
 * each with text, an optional icon and an optional action. Callers fill an ItemsDialogBuilder
 * through the static helpers or createBuilder, then call show, which creates a dialog view and
 * hands it the builder before showing it. Once the view is created it sizes itself to the screen,
 * sets up the title bar, and feeds the builder's row list to ItemAdapter. A tap runs the row's
 * Runnable, or posts an ItemClickEvent carrying the dialog tag when there is none. In both cases
 * the dialog is then dismissed.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ItemsDialogFragmentView extends DialogFragmentView {

    public ItemsDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * Shows plain text rows with nothing checked and no title icon. No row has an action, so taps
     * are reported only as ItemClickEvent posts under the given tag.
     */
    public static void showItems(Context context, String tag, String title, List<String> _items) {
        showItemsWithIcon(context, tag, title, _items, -1, null);
    }

    /**
     * Wraps each string in a pair with a null Runnable, so plain strings go through the same
     * addActions path as action lists. defaultPressPos marks the activated row; -1 matches no
     * position, so no row is marked.
     */
    public static void showItemsWithIcon(Context context, String tag, String title, List<String> _items, int defaultPressPos, Drawable defaultDrawable) {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        for (String s : _items) {
            items.add(Pair.<String, Runnable>create(s, null));
        }
        new ItemsDialogBuilder(title)
            .setCheckedPosition(defaultPressPos)
            .setTitleDrawable(defaultDrawable)
            .addActions(items)
            .show(context, tag);
    }

    /**
     * Shown without a tag, so a row here whose Runnable is null posts an ItemClickEvent that was
     * not given a tag.
     */
    public static void showActions(Context context, String title, List<Pair<String, Runnable>> _items, int defaultPressPos) {
        new ItemsDialogBuilder(title)
            .setCheckedPosition(defaultPressPos)
            .addActions(_items)
            .show(context, null);
    }

    public static ItemsDialogBuilder createDialog() {
        return createBuilder(null);
    }

    public static ItemsDialogBuilder createBuilder(String title) {
        return new ItemsDialogBuilder(title);
    }

    /**
     * Posted on the EventBus when a row without an action is tapped. position is the index in the
     * full row list, counting section and "more" rows, and itemText is that row's text.
     */
    public static class ItemClickEvent extends BaseModel {

        public final String tag;
        public final int position;
        public final String itemText;

        ItemClickEvent(String tag, int position, String itemText) {
            this.tag = tag;
            this.position = position;
            this.itemText = itemText;
        }
    }

    /**
     * Collects rows in insertion order. That order is the display order, and it also defines the
     * positions used by setCheckedPosition and ItemClickEvent. addSection and addMore return void,
     * so they can't be chained the way addAction can.
     */
    public static class ItemsDialogBuilder {

        private final String title;
        private Drawable titleDrawable;
        private final List<Item> items;
        private int checkedPosition;

        private ItemsDialogBuilder(String title) {
            this.title = title;
            this.items = new ArrayList<>();
            // -1 leaves every row unactivated, since adapter positions start at zero.
            this.checkedPosition = -1;
        }

        public ItemsDialogBuilder setCheckedPosition(int position) {
            checkedPosition = position;
            return this;
        }

        ItemsDialogBuilder setTitleDrawable(Drawable drawable) {
            titleDrawable = drawable;
            return this;
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * A section carries an icon resource but no action, so tapping one posts an ItemClickEvent
         * like any other action-less row.
         */
        public void addSection(String title, int iconRes) {
            addEntry(ItemAdapter.TYPE_SECTION, title, iconRes, null);
        }

        private void addEntry(int type, String text, int res, Runnable action) {
            items.add(new Item(type, text, res, action));
        }

        public ItemsDialogBuilder addAction(Pair<String, Runnable> action) {
            return addAction(action.first, action.second);
        }

        public ItemsDialogBuilder addActions(List<Pair<String, Runnable>> actions) {
            for (Pair<String, Runnable> action : actions) {
                addAction(action);
            }
            return this;
        }

        public ItemsDialogBuilder addAction(String title, Runnable action) {
            // An icon value of -1 tells bindEntry to leave the row's icon view untouched.
            addEntry(ItemAdapter.TYPE_ITEM, title, -1, action);
            return this;
        }

        public void addMore(String title, int iconRes, Runnable action) {
            addEntry(ItemAdapter.TYPE_MORE, title, iconRes, action);
        }

        public void show(Context context) {
            show(context, null);
        }

        /**
         * The builder is assigned before show because onViewCreated reads it to bind the title and
         * rows. Each call makes a new dialog view, so one builder can be shown more than once.
         */
        public void show(Context context, String tag) {
            final ItemsDialogFragmentView frag = new ItemsDialogFragmentView(context);
            frag.builder = this;
            frag.show(tag);
        }
    }

    /**
     * Set only by ItemsDialogBuilder.show and null until then.
     */
    private ItemsDialogBuilder builder;

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_items_dialog, null, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setCanceledOnTouchOutside(true, v);

        // In landscape the width is 60% of the screen width; in portrait it is the SDK's
        // configured dialog width. Top and bottom margins are 3% of the width in landscape and 15%
        // of the height in portrait. For example, a 1920x1080 landscape screen gives a width of
        // 1152 and margins of 57, because the int cast truncates 57.6.
        Point size = GlinkSdk.getDisplayConfig().getScreenSize();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v.getLayoutParams();
        double width = GlinkSdk.isLandscape() ? (size.x * 0.6) : GlinkSdk.getDisplayConfig().dialogWidth;
        params.width = (int)width;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        double margin = GlinkSdk.isLandscape() ? (size.x * 0.03) : (size.y * 0.15);
        params.topMargin = (int)margin;
        margin = GlinkSdk.isLandscape() ? (size.x * 0.03) : (size.y * 0.15);
        params.bottomMargin = (int)margin;
        v.requestLayout();

        bindViews(v);
    }

    private void bindViews(View v) {
        // One listener dismisses the dialog from whichever close control ends up visible.
        final SafeClickListener listener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ItemsDialogFragmentView.this.dismiss();
            }
        };

        // Without a title, the whole title bar is hidden and the standalone dialog_close button
        // takes the dismiss listener. With a title, the bar's own close button takes it and
        // dialog_close is hidden.
        if (TextUtils.isEmpty(builder.title)) {
            View titleLayout = v.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.GONE);
            View dialogClose = v.findViewById(R.id.dialog_close);
            dialogClose.setOnClickListener(listener);

        } else {
            ((TextView) v.findViewById(R.id.title)).setText(builder.title);
            // The title icon view is made visible only when a drawable was supplied.
            if (builder.titleDrawable != null) {
                ImageView drawable = (ImageView) v.findViewById(R.id.title_drawable);
                drawable.setImageDrawable(builder.titleDrawable);
                drawable.setVisibility(View.VISIBLE);
            }
            View close = v.findViewById(R.id.close);
            close.setOnClickListener(listener);
            View dialogClose = v.findViewById(R.id.dialog_close);
            dialogClose.setVisibility(View.GONE);
        }

        ListView dialogList = (ListView) v.findViewById(R.id.item_dialog_list);
        // The adapter reads builder.items directly on every call rather than working from a copy.
        ItemAdapter adapter = new ItemAdapter();
        dialogList.setAdapter(adapter);
        // Run the item's action, or post a click event when it has none.
        dialogList.setOnItemClickListener((parent, itemView, position, id) -> {
            Item entry = adapter.getEntry(position);
            if (entry.action != null) {
                entry.action.run();
            } else {
                EventBus.post(new ItemClickEvent(getTag(), position, entry.text));
            }
            // The dialog is dismissed after every tap, whether an action ran or an event was
            // posted.
            dismiss();
        });
    }

    /**
     * Declared as an inner class so it can read the enclosing dialog's builder, context and
     * resources. The type constants 0, 1 and 2 fit getViewTypeCount of 3, because ListView needs
     * each view type to lie between zero and the count minus one.
     */
    class ItemAdapter extends BaseAdapter {

        private static final int TYPE_SECTION = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_MORE = 2;

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public int getItemViewType(int position) {
            return getEntry(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return builder.items.size();
        }

        public Item getEntry(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(position, convertView, parent);
        }

        private View createRow(int position, View convertView, ViewGroup parent) {
            // ListView hands back only a convertView of the same view type, so each branch
            // inflates its own layout only when no view is being recycled.
            final int type = getItemViewType(position);

            if (type == TYPE_SECTION) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_items_dialog_section, parent, false);
                }
                final Item entry = getEntry(position);
                bindEntry(convertView, entry);
                return convertView;

            } else if (type == TYPE_ITEM) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_items_dialog_item, parent, false);
                    // Tint is applied only at inflation, so recycled item rows keep the tint they
                    // already have.
                    GlinkSdk.getTheme().applyTint(convertView);
                }
                final Item entry = getEntry(position);
                bindEntry(convertView, entry);
                // Set on every bind, not only at inflation, so a recycled view that was activated
                // for another position is cleared.
                convertView.setActivated(builder.checkedPosition == position);
                return convertView;

            } else if (type == TYPE_MORE) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_items_dialog_more, parent, false);
                }
                final Item entry = getEntry(position);
                bindEntry(convertView, entry);
                return convertView;
            }

            // Reached only when an Item's type is none of the three constants.
            throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        private void bindEntry(View convertView, Item entry) {
            // -1 means no icon, and the icon view is then left as the layout or an earlier bind
            // set it.
            if (entry.iconRes != -1) {
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.setImageDrawable(getResources().getDrawable(entry.iconRes));
            }
            TextView text = (TextView) convertView.findViewById(R.id.name);
            text.setText(entry.text);
        }
    }

    /**
     * Immutable row record whose fields are package-visible, so the builder, the adapter and the
     * click handler read them directly.
     */
    public static class Item {

        final int type;
        final String text;
        final int iconRes;
        final Runnable action;

        Item(int type, String text, int iconRes, Runnable action) {
            this.type = type;
            this.text = text;
            this.iconRes = iconRes;
            this.action = action;
        }
    }
}
