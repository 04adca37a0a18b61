/*
 * Describes one live stream as returned by the server: title and links, streamer details,
 * counters, status, the viewer's permissions and the playable qualities. The nested Quality,
 * Authorities and Authority types implement Parcelable so they can be passed between Android
 * components. Each reads its fields back in the exact order it wrote them, and Authorities nests
 * four Authority values inside its own Parcel.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

public class StreamingResponse extends Response {
    /**
     * StreamingLoader compares a failed request's errorCode with this value to decide that the
     * stream has ended and to load its recorded video instead.
     */
    public static final int STREAMING_ENDED_ERROR_CODE = 11017;

    public String title;
    public String liveId;
    public String linkUrl;
    public String thumbnailImage;
    public String streamerId;
    public String streamerProfileImageUrl;
    public String nickName;
    public int viewCount;
    public int likeCount;
    public String createDateTime;
    /**
     * Kept as the raw server number; getStreamingStatus converts it to the StreamingStatus enum.
     */
    public int streamingStatus;
    public boolean own;
    public Authorities authority;
    /**
     * Starts as an empty list, so code reading qualities needs no null check when nothing assigns
     * the field. The default list is immutable, so entries cannot be added to it.
     */
    public List<Quality> qualities = Collections.emptyList();

    public StreamingStatus getStreamingStatus() {
        return StreamingStatus.from(streamingStatus);
    }

    public static class Quality implements Parcelable {
        public boolean defaultVideo;
        public String qualityId;
        public String title;
        public String url;

        /**
         * defaultVideo travels as a byte, with non-zero meaning true, ahead of the three strings.
         */
        protected Quality(Parcel in) {
            this.defaultVideo = in.readByte() != 0;
            this.qualityId = in.readString();
            this.title = in.readString();
            this.url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.defaultVideo ? 1 : 0));
            dest.writeString(this.qualityId);
            dest.writeString(this.title);
            dest.writeString(this.url);
        }

        public static final Parcelable.Creator<Quality> CREATOR = new Creator<Quality>() {
            @Override
            public Quality createFromParcel(Parcel in) {
                return new Quality(in);
            }

            @Override
            public Quality[] newArray(int size) {
                return new Quality[size];
            }
        };
    }

    public static class Authorities implements Parcelable {
        public Authority chat;
        public Authority like;
        public Authority report;
        public Authority deletion;

        /**
         * Each readParcelable uses Authority's class loader to rebuild the nested value, and the
         * four reads follow the chat, like, report, deletion order used by writeToParcel.
         */
        protected Authorities(Parcel in) {
            this.chat = in.readParcelable(Authority.class.getClassLoader());
            this.like = in.readParcelable(Authority.class.getClassLoader());
            this.report = in.readParcelable(Authority.class.getClassLoader());
            this.deletion = in.readParcelable(Authority.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records each nested Authority's class name followed by that
            // Authority's own writeToParcel output, passing the same flags down.
            dest.writeParcelable(this.chat, flags);
            dest.writeParcelable(this.like, flags);
            dest.writeParcelable(this.report, flags);
            dest.writeParcelable(this.deletion, flags);
        }

        public static final Parcelable.Creator<Authorities> CREATOR = new Creator<Authorities>() {
            @Override
            public Authorities createFromParcel(Parcel in) {
                return new Authorities(in);
            }

            @Override
            public Authorities[] newArray(int size) {
                return new Authorities[size];
            }
        };
    }

    /**
     * Pairs a boolean flag with a message string, and both go through the Parcel in that order.
     */
    public static class Authority implements Parcelable {
        public boolean able;
        public String errorMessage;

        protected Authority(Parcel in) {
            this.able = in.readByte() != 0;
            this.errorMessage = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.able ? 1 : 0));
            dest.writeString(this.errorMessage);
        }

        public static final Parcelable.Creator<Authority> CREATOR = new Creator<Authority>() {
            @Override
            public Authority createFromParcel(Parcel in) {
                return new Authority(in);
            }

            @Override
            public Authority[] newArray(int size) {
                return new Authority[size];
            }
        };
    }
}
