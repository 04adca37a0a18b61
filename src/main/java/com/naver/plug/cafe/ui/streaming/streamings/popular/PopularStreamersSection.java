/*
 * Shows a horizontal, scrollable row of streamer avatars inside a section view that the caller has
 * already inflated. The constructor finds the RecyclerView in that section, gives it a horizontal
 * LinearLayoutManager and an adapter that owns its own list. setStreamers copies new data into
 * that list and redraws every row. Each row shows a profile image, a live badge and a nickname. A
 * tap on a row goes from the view holder back to the adapter, which opens that streamer's profile
 * through PostNavigator.
 */
package com.naver.plug.cafe.ui.streaming.streamings.popular;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.ui.tabs.PostNavigator;

import java.util.ArrayList;
import java.util.List;

public class PopularStreamersSection {
    private final RecyclerView recyclerView;
    private final StreamerAdapter adapter;

    public PopularStreamersSection(Context context, View section) {
        recyclerView = (RecyclerView) section.findViewById(R.id.popular_streamers);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StreamerAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter copies the caller's list instead of keeping it, so later changes to the argument
     * do not reach the rows. The full notifyDataSetChanged rebinds every row because no diff is
     * computed. A null list makes addAll throw.
     */
    public void setStreamers(List<StreamingHomeResponse.Streamer> streamers) {
        adapter.replaceStreamers(streamers);
        adapter.notifyDataSetChanged();
    }

    private static class StreamerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileImage;
        private final View liveIndicator;
        private final View liveCircle;
        private final TextView nickname;
        /**
         * Set once in the constructor. In practice it is the adapter that created this holder,
         * which turns a position into a streamer.
         */
        private OnStreamerClickListener clickListener;

        interface OnStreamerClickListener {
            void onItemClick(int position);
        }

        public StreamerViewHolder(View itemView, OnStreamerClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;

            profileImage = (ImageView) itemView.findViewById(R.id.streamer_profile);
            liveIndicator = itemView.findViewById(R.id.live_on);
            liveCircle = itemView.findViewById(R.id.live_on_circle);
            nickname = (TextView) itemView.findViewById(R.id.streamer_nickname);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the item was removed or the data
                    // changed before the next layout. Such taps are dropped so the list is never
                    // indexed with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    StreamerViewHolder.this.clickListener.onItemClick(position);
                }
            });
        }

        public void bind(Context context, StreamingHomeResponse.Streamer streamer) {
            // With a null streamer, the recycled row keeps whatever it was last bound to.
            if (streamer == null) return;

            // Glide shows the fallback drawable whenever the profile image load fails.
            Glide.with(context).load(streamer.profileImageUrl).error(R.drawable.gl_ls_img_profilephoto).into(profileImage);

            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a live
            // badge have the same layout.
            liveIndicator.setVisibility(streamer.live ? View.VISIBLE : View.INVISIBLE);
            liveCircle.setVisibility(streamer.live ? View.VISIBLE : View.INVISIBLE);

            nickname.setText(streamer.nickName);
        }
    }

    /**
     * The adapter is also the click listener of every holder it creates, so a row position maps
     * straight to an index in streamers.
     */
    private static class StreamerAdapter extends RecyclerView.Adapter<StreamerViewHolder> implements StreamerViewHolder.OnStreamerClickListener {
        private Context context;
        private List<StreamingHomeResponse.Streamer> streamers;

        public StreamerAdapter(Context context) {
            this.context = context;
            streamers = new ArrayList<>();
        }

        /**
         * The list is cleared in place rather than swapped, so the adapter keeps the same list for
         * its whole life.
         */
        public void replaceStreamers(List<StreamingHomeResponse.Streamer> streamers) {
            this.streamers.clear();
            this.streamers.addAll(streamers);
        }

        public StreamingHomeResponse.Streamer getStreamer(int position) {
            return streamers.get(position);
        }

        @Override
        public StreamerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamer, parent, false);
            return new StreamerViewHolder(itemView, this);
        }

        @Override
        public void onBindViewHolder(StreamerViewHolder holder, int position) {
            StreamingHomeResponse.Streamer streamer = getStreamer(position);
            holder.bind(context, streamer);
        }

        @Override
        public int getItemCount() {
            return streamers.size();
        }

        @Override
        public void onItemClick(int position) {
            // The position comes from getAdapterPosition in the holder, so it indexes the list as
            // it stands now.
            PostNavigator.openProfile(getStreamer(position).streamerId, false);
        }
    }
}
