package com.naver.plug.cafe.ui.streaming.publish.publisher;

import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;

/**
 * What the publisher needs of one broadcast, taken from the settings once the stream key is
 * applied: where to send, the picture's size and bit rate, and which sources go out.
 */
public class PublisherConfigure {
    public final String streamUrl;
    public final String streamKey;
    public final int size;
    public final int bitRate;
    public final boolean videoEnabled;
    public final boolean audioEnabled;
    public final boolean cameraOn;

    /**
     * Values are taken once here. Later changes to the settings object, such as the widget's
     * microphone toggle, don't reach a configure already built.
     */
    public PublisherConfigure(StreamerSettings settings) {
        this.streamUrl = settings.streamUrl;
        this.streamKey = settings.streamKey;
        this.size = settings.resolution.size;
        this.bitRate = settings.resolution.bitRate;
        this.videoEnabled = settings.videoEnabled;
        this.audioEnabled = settings.audioEnabled;
        this.cameraOn = settings.cameraOn;
    }
}
