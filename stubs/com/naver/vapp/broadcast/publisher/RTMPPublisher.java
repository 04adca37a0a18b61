/*
 * Stand-in for the RTMP publisher of the broadcast library (com.naver.vapp.broadcast.publisher, no registry serves
 * it): it takes the stream's configuration and the frames, and counts them; nothing goes out on the network.
 */
package com.naver.vapp.broadcast.publisher;

import java.util.ArrayList;
import java.util.List;

public class RTMPPublisher {
    private static final List<RTMPPublisher> STARTED = new ArrayList<>();
    private final String url;
    private final String key;
    private final int size;
    private final int bitRate;
    private final boolean audioEnabled;
    private boolean publishing;
    private boolean paused;
    private int frameCount;

    public RTMPPublisher(String url, String key, int size, int bitRate, boolean audioEnabled) {
        this.url = url;
        this.key = key;
        this.size = size;
        this.bitRate = bitRate;
        this.audioEnabled = audioEnabled;
    }

    public synchronized void start() {
        if (url == null || key == null) {
            throw new IllegalStateException("no stream url or key");
        }
        publishing = true;
        paused = false;
        synchronized (STARTED) {
            STARTED.add(this);
        }
    }

    /** The publishers started in this process, oldest first (for a test to see what went out). */
    public static List<RTMPPublisher> started() {
        synchronized (STARTED) {
            return new ArrayList<>(STARTED);
        }
    }

    /** A frame of the screen, as ARGB pixels at the configured size (its shorter side); counted while publishing. */
    public synchronized void pushFrame(int[] argb, int width, int height) {
        if (publishing && !paused && argb.length == width * height && Math.min(width, height) == size) {
            frameCount++;
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void stop() {
        publishing = false;
    }

    public synchronized boolean isPublishing() {
        return publishing && !paused;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public String getUrl() {
        return url + "/" + key;
    }

    public int getSize() {
        return size;
    }
}
