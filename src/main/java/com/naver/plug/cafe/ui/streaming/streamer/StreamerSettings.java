/*
 * Holds one broadcast's settings and running state as a Parcelable. It is built from an
 * authorization response, filled in with stream-key data and then live ids as setup goes on, and
 * it accumulates elapsed broadcast time. hasReachedActiveTime compares that time with the
 * active-time threshold in seconds taken from the authorization. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

public class StreamerSettings implements Parcelable {
    public enum VideoResolution {
        /**
         * Each preset has a label, a size matching its label, and a bit rate; the constructor
         * chooses NORMAL as the default.
         */
        HIGH("720p", 720, 2048000),
        NORMAL("480p", 480, 1638400),
        LOW("360p", 360, 1228800);

        final String displayName;
        public final int size;
        public final int bitRate;

        VideoResolution(String displayName, int size, int bitRate) {
            this.displayName = displayName;
            this.size = size;
            this.bitRate = bitRate;
        }
    }

    public String title;
    public boolean selfCamera;
    /**
     * Threshold in seconds that elapsedMillis must reach for hasReachedActiveTime to return true.
     */
    private int publishActiveTime; // seconds
    public boolean videoEnabled;
    public boolean cameraOn;
    public boolean audioEnabled;

    public String streamingId;
    public String streamKey;
    public String streamUrl;

    public String liveId;
    public String linkUrl;

    private long elapsedMillis;
    private boolean streaming;

    public VideoResolution resolution;

    /**
     * title starts empty and audioEnabled false, and the camera is on only if self camera is
     * allowed; the streaming key fields and the live id fields stay null until applyStreamingKey
     * and the create response fill them.
     */
    public StreamerSettings(AuthorizeResponse response) {
        this.title = "";
        this.selfCamera = response.selfCamera;
        this.publishActiveTime = response.publishActiveTime;

        this.videoEnabled = true;
        this.cameraOn = this.selfCamera;
        this.resolution = VideoResolution.NORMAL;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding a field means
     * changing both methods in the same position.
     */
    protected StreamerSettings(Parcel in) {
        title = in.readString();
        selfCamera = in.readByte() != 0;
        publishActiveTime = in.readInt();
        videoEnabled = in.readByte() != 0;
        cameraOn = in.readByte() != 0;
        audioEnabled = in.readByte() != 0;
        streamingId = in.readString();
        streamKey = in.readString();
        streamUrl = in.readString();
        liveId = in.readString();
        linkUrl = in.readString();
        elapsedMillis = in.readLong();
        streaming = in.readByte() != 0;
        // The enum goes through Serializable, so a null resolution written on one side comes back
        // as null.
        resolution = (VideoResolution) in.readSerializable();
    }

    void applyStreamingKey(StreamingKeyResponse response) {
        this.streamingId = response.streamingId;
        this.streamKey = response.streamKey;
        this.streamUrl = response.streamUrl;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    boolean hasReachedActiveTime() {
        // Example: publishActiveTime 60 gives a threshold of 60000 ms, so 59999 elapsed is false
        // and 60000 is true; with 0 it is true from the start.
        return elapsedMillis >= TimeUnit.SECONDS.toMillis(publishActiveTime);
    }

    /**
     * Elapsed time only grows here, is never reset by this class, and is kept across parceling.
     */
    void addElapsed(long elapsed) {
        elapsedMillis += elapsed;
    }

    String getElapsedText() {
        // The long is narrowed to int before formatting, so it passes unchanged only up to
        // Integer.MAX_VALUE milliseconds, about 24.8 days.
        return TimeFormatter.formatElapsed((int) elapsedMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (selfCamera ? 1 : 0));
        dest.writeInt(publishActiveTime);
        dest.writeByte((byte) (videoEnabled ? 1 : 0));
        dest.writeByte((byte) (cameraOn ? 1 : 0));
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
        dest.writeString(streamingId);
        dest.writeString(streamKey);
        dest.writeString(streamUrl);
        dest.writeString(liveId);
        dest.writeString(linkUrl);
        dest.writeLong(elapsedMillis);
        dest.writeByte((byte) (streaming ? 1 : 0));
        dest.writeSerializable(resolution);
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<StreamerSettings> CREATOR = new Creator<StreamerSettings>() {
        @Override
        public StreamerSettings createFromParcel(Parcel in) {
            return new StreamerSettings(in);
        }

        @Override
        public StreamerSettings[] newArray(int size) {
            return new StreamerSettings[size];
        }
    };
}
