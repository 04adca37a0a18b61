/*
 * Holds one recording's settings: resolution, frame rate, video bitrate, microphone flag and
 * output file path. The constructor derives the video bitrate from the requested bitrate, scaled
 * by resolution. It replaces any unsupported resolution or bitrate with the static defaults.
 * getEncodeSize turns the resolution into an encoder frame size that matches the screen's aspect
 * ratio, and getOutputPath builds and caches a timestamped mp4 path in the public Movies
 * directory.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordConfig {
    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_MEDIUM = 2200000;
    public static final int BITRATE_HIGH = 4000000;
    public static final int RESOLUTION_360 = 360;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_720 = 720;

    /**
     * Mutable static defaults read by applyDefaults; changing them affects every config created
     * afterwards from rejected input.
     */
    public static int defaultResolution = RESOLUTION_480;
    public static int defaultBitrate = BITRATE_MEDIUM;
    public static int defaultFrameRate = 30;

    private int resolution;
    private int frameRate;
    private int videoBitrate;
    private boolean micEnabled;
    private String filePath;

    public RecordConfig(int resolution, int bitrate, boolean micEnabled) {
        this.resolution = resolution;
        this.micEnabled = micEnabled;
        frameRate = defaultFrameRate;

        // Runs before validation so the fields are always filled; when the input is rejected,
        // applyDefaults then overwrites resolution, frame rate and videoBitrate.
        updateBitrate(resolution, bitrate);

        // unsupported resolution or bitrate falls back to the defaults
        if (!((resolution == RESOLUTION_480 || resolution == RESOLUTION_720 || resolution == RESOLUTION_360)
                && (bitrate == BITRATE_HIGH || bitrate == BITRATE_MEDIUM || bitrate == BITRATE_LOW))) {
            applyDefaults();
        }
    }

    public static RecordConfig createDefault() {
        return new RecordConfig(RESOLUTION_480, BITRATE_MEDIUM, false);
    }

    private void applyDefaults() {
        resolution = defaultResolution;
        frameRate = defaultFrameRate;
        updateBitrate(resolution, defaultBitrate);
    }

    /**
     * Scales the base bitrate by resolution: 720 keeps it, 480 and unknown values take 70%, and
     * 360 takes 50%. For example, 360 with BITRATE_LOW 900000 gives 450000, and 480 with
     * BITRATE_MEDIUM gives about 1540000.
     */
    private void updateBitrate(int resolution, int bitrate) {
        if (resolution == RESOLUTION_720) {
            videoBitrate = bitrate;
        } else if (resolution == RESOLUTION_480) {
            videoBitrate = (int) (bitrate * 0.7f);
        } else if (resolution == RESOLUTION_360) {
            videoBitrate = (int) (bitrate * 0.5f);
        } else {
            videoBitrate = (int) (bitrate * 0.7f);
        }
    }

    public int getResolution() {
        return resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    /**
     * Puts the resolution on the width in portrait and on the height in landscape, then scales the
     * other side by the display's aspect ratio. For example, portrait 1080x1920 at 480 gives 480
     * by 853, which rounds up to 480 by 864. Returns null when the display size is unknown.
     */
    public Point getEncodeSize() {
        Point encodeSize = new Point();
        boolean isLandscape = GlinkSdk.isLandscape();
        Point displaySize = GlinkSdk.getDisplayConfig().getScreenSize();
        if (displaySize == null) {
            return null;
        }
        double encodeW;
        double encodeH;

        if (isLandscape) {
            encodeW = (double) resolution / (double) displaySize.y * (double) displaySize.x;
            encodeH = resolution;
        } else {
            encodeW = resolution;
            encodeH = encodeW / (double) displaySize.x * (double) displaySize.y;
        }
        encodeSize.x = (int) encodeW;
        encodeSize.y = (int) encodeH;

        // round up to a multiple of 16
        if (encodeSize.x % 16 != 0) {
            encodeSize.x = (encodeSize.x / 16 + 1) * 16;
        }
        if (encodeSize.y % 16 != 0) {
            encodeSize.y = (encodeSize.y / 16 + 1) * 16;
        }

        return encodeSize;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /**
     * The path is built once, on the first call, so later calls keep returning the same file name
     * even as the clock moves on.
     */
    public String getOutputPath() {
        if (filePath == null) {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!directory.exists()) {
                directory.mkdir();
            }
            filePath = directory + createFileName();
        }

        return filePath;
    }

    private String createFileName() {
        long currentTimestamp = System.currentTimeMillis();
        return "/NCR_" + formatTimestamp(currentTimestamp) + ".mp4";
    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }
}
