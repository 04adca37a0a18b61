/*
 * Holds what the player needs about one item being watched, either a live broadcast or a recorded
 * video, in a single Parcelable shape. Each of the two public constructors copies fields from its
 * API response and fills the fields that its kind lacks with fixed values. Only qualities with a
 * usable URL are kept. The quality to play is the one set with setSelectedQuality, or otherwise
 * the default from the list. The object is written to and read from a Parcel field by field in one
 * fixed order.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchingStreaming implements Parcelable {
    public final Type type;
    public final String streamingId;
    public final String streamerId;
    public final boolean own;
    /**
     * Unlike the other public fields, title is not final and can change after construction.
     */
    public String title;
    public final String nickName;
    public final String profileImageUrl;
    public final List<StreamingResponse.Quality> qualities;
    public final String linkUrl;
    public final StreamingResponse.Authorities authority;
    public final int viewCount;
    public final int likeCount;
    public final String createDateTime;
    public final String liveId;
    /**
     * -1 for live broadcasts, which have no length. Videos store playTime converted to
     * milliseconds.
     */
    public final int durationMillis;
    public final boolean encoded;
    /**
     * Null until a quality is set. getSelectedQuality then falls back to findDefaultQuality.
     */
    private StreamingResponse.Quality selectedQuality;

    public WatchingStreaming(String streamingId, StreamingResponse streaming) {
        this.type = Type.STREAMING;
        // For live broadcasts, the id comes from the caller rather than from the response.
        this.streamingId = streamingId;

        this.streamerId = streaming.streamerId;
        this.own = streaming.own;
        this.title = streaming.title;
        this.nickName = streaming.nickName;
        this.profileImageUrl = streaming.streamerProfileImageUrl;
        this.qualities = filterPlayableQualities(streaming.qualities);
        this.linkUrl = streaming.linkUrl;
        this.authority = streaming.authority;
        this.viewCount = streaming.viewCount;
        this.likeCount = streaming.likeCount;
        this.createDateTime = streaming.createDateTime;
        this.liveId = streaming.liveId;

        // Live broadcasts have no length and no encoding step, so these fields take fixed values.
        this.durationMillis = -1;
        this.encoded = false;
    }

    public WatchingStreaming(StreamingVideoResponse video) {
        this.type = Type.VIDEO;
        this.streamingId = video.streamingId;

        this.streamerId = video.streamerId;
        this.own = video.own;
        this.title = video.title;
        this.nickName = video.nickName;
        this.profileImageUrl = video.streamerProfileImageUrl;
        this.qualities = filterPlayableQualities(video.qualities);
        this.linkUrl = video.linkUrl;
        this.authority = video.authority;
        this.viewCount = video.viewCount;
        this.likeCount = video.likeCount;
        this.createDateTime = video.createDateTime;

        // Only live broadcasts carry a liveId.
        this.liveId = null;

        // playTime times the milliseconds in one second: 90 becomes 90000 ms.
        this.durationMillis = (int)(video.playTime * TimeUnit.SECONDS.toMillis(1));
        this.encoded = video.encoded;
    }

    /**
     * Drops entries whose URL is empty, null or the literal text "null". The result is always a
     * new list, even when nothing is dropped, and a null source makes the loop throw.
     */
    private List<StreamingResponse.Quality> filterPlayableQualities(List<StreamingResponse.Quality> source) {
        List<StreamingResponse.Quality> playableQualities = new ArrayList<>();
        for (StreamingResponse.Quality it : source) {
            if (TextUtils.isEmpty(it.url) || TextUtils.equals(it.url, "null")) {
                continue;
            }

            playableQualities.add(it);
        }

        return playableQualities;
    }

    public boolean isStreaming() {
        return type == Type.STREAMING;
    }

    public boolean isVideo() {
        return type == Type.VIDEO;
    }

    /**
     * Picks the first quality flagged defaultVideo, otherwise the first in the list. It returns
     * null only when no playable quality remains.
     */
    private StreamingResponse.Quality findDefaultQuality() {
        if (qualities == null || qualities.isEmpty()) {
            return null;
        }

        for (StreamingResponse.Quality quality : qualities) {
            if (quality.defaultVideo) {
                return quality;
            }
        }

        return qualities.get(0);
    }

    StreamingResponse.Quality getSelectedQuality() {
        if (selectedQuality != null) {
            return selectedQuality;
        } else {
            return findDefaultQuality();
        }
    }

    public void setSelectedQuality(StreamingResponse.Quality quality) {
        this.selectedQuality = quality;
    }

    /**
     * The report carries only streamingId, for both live broadcasts and videos.
     */
    StreamingReportFragment.Report createReport() {
        return StreamingReportFragment.Report.createStreamingReport(streamingId);
    }

    /**
     * Reads in exactly the order that writeToParcel writes. Moving or adding a field in one method
     * without the other shifts every later read.
     */
    protected WatchingStreaming(Parcel in) {
        type = (Type) in.readSerializable();
        streamingId = in.readString();
        streamerId = in.readString();
        own = in.readByte() != 0;
        title = in.readString();
        nickName = in.readString();
        profileImageUrl = in.readString();
        qualities = in.createTypedArrayList(StreamingResponse.Quality.CREATOR);
        linkUrl = in.readString();
        authority = in.readParcelable(StreamingResponse.Authorities.class.getClassLoader());
        viewCount = in.readInt();
        likeCount = in.readInt();
        createDateTime = in.readString();
        liveId = in.readString();
        durationMillis = in.readInt();
        encoded = in.readByte() != 0;
        // A null selection is restored as null, so the default-quality fallback still applies
        // after restore.
        selectedQuality = in.readParcelable(StreamingResponse.Quality.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(streamingId);
        dest.writeString(streamerId);
        dest.writeByte((byte) (own ? 1 : 0));
        dest.writeString(title);
        dest.writeString(nickName);
        dest.writeString(profileImageUrl);
        dest.writeTypedList(qualities);
        dest.writeString(linkUrl);
        dest.writeParcelable(authority, flags);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeString(createDateTime);
        dest.writeString(liveId);
        dest.writeInt(durationMillis);
        dest.writeByte((byte) (encoded ? 1 : 0));
        dest.writeParcelable(selectedQuality, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WatchingStreaming> CREATOR = new Creator<WatchingStreaming>() {
        @Override
        public WatchingStreaming createFromParcel(Parcel in) {
            return new WatchingStreaming(in);
        }

        @Override
        public WatchingStreaming[] newArray(int size) {
            return new WatchingStreaming[size];
        }
    };

    public enum Type {
        STREAMING,
        VIDEO
    }
}
