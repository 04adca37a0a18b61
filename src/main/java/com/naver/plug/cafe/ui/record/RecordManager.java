/*
 * Keeps at most one screen recording for each RECORD_TYPE in a singleton whose callbacks run on
 * the main thread. startRecord stores a Recording with no recorder yet and launches the system
 * capture prompt from the host fragment. The host must pass its activity result to
 * handleActivityResult, which finds that waiting entry, prepares the MediaRecorder, obtains the
 * projection and mirrors the screen onto the recorder's surface. While it runs, the Recording
 * reposts itself every second to report elapsed time. stopRecord removes the entry, tears
 * everything down and reports the file path only for a recording that had started; a projection
 * ended by the system takes the same path.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.util.Logger;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Records the screen to an MP4 file: asks for the screen-capture grant through the host fragment,
 * then mirrors the screen into a MediaRecorder at the config's size, bit rate and frame rate (with
 * the microphone when enabled), reporting the start, each second and the finished file.
 */
public class RecordManager {
    private static final Logger LOG = Logger.getLogger(RecordManager.class.getSimpleName());
    /**
     * Request code sent with the capture intent and matched in handleActivityResult, so it has to
     * differ from any other request code the host fragment uses.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x7ec;
    /**
     * Created lazily by getInstance; every static method below works on this one object.
     */
    private static RecordManager instance;

    public enum RECORD_TYPE {
        WIDGET
    }

    public interface RecordListener {
        void onStart();

        void onStop(String path);

        void onError();

        void onTimeUpdate(long seconds);
    }

    /**
     * Posts the per-second tick and receives the projection callback, so listener calls from ticks
     * and from system stops arrive on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One entry per type: a second startRecord for the same type replaces the entry that was
     * stored before.
     */
    private final Map<RECORD_TYPE, Recording> recordings = new EnumMap<>(RECORD_TYPE.class);
    private RecordListener listener;

    /** One recording: asked for (no projection yet) or running. */
    private final class Recording implements Runnable {
        final RECORD_TYPE type;
        final RecordConfig config;
        final Fragment host;
        /**
         * These three stay null until start; a non-null recorder is what findAsked, isRecording
         * and stopRecord treat as started.
         */
        MediaProjection projection;
        VirtualDisplay display;
        MediaRecorder recorder;
        /**
         * Starts at 0 and run increments it before reporting, so the first update reports 1.
         */
        long seconds;

        Recording(RECORD_TYPE type, RecordConfig config, Fragment host) {
            this.type = type;
            this.config = config;
            this.host = host;
        }

        /**
         * The recorder is assigned before anything can throw, so stop() can release a half-built
         * recording after a failure in prepare or in the projection setup.
         */
        void start(int resultCode, Intent data) throws IOException {
            Activity activity = host.getActivity();
            Point size = config.getEncodeSize();
            recorder = new MediaRecorder();
            // The audio source is set only with the microphone on, so without it the file gets no
            // audio track and no audio encoder is set.
            if (config.isMicEnabled()) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(config.getOutputPath());
            recorder.setVideoSize(size.x, size.y);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (config.isMicEnabled()) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoEncodingBitRate(config.getVideoBitrate());
            recorder.setVideoFrameRate(config.getFrameRate());
            // MediaRecorder hands out its input surface only after prepare, and
            // createVirtualDisplay below needs that surface.
            recorder.prepare();

            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            // Android 14 takes no capture without a callback; the system ending it ends the recording.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (recordings.get(type) == Recording.this) {
                        stopRecord(type);
                    }
                }
            }, handler);
            // The virtual display renders at the encode size and the screen's density straight
            // into the recorder's surface, with AUTO_MIRROR showing the default display's content.
            display = projection.createVirtualDisplay("record", size.x, size.y,
                    activity.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            // The recorder starts only once the display feeds it; the first tick comes one second
            // later.
            recorder.start();
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }

        /** Each second of recording. */
        @Override
        public void run() {
            seconds++;
            if (listener != null) {
                listener.onTimeUpdate(seconds);
            }
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }

        void stop() {
            // The pending tick is removed first so that no onTimeUpdate follows a stop.
            handler.removeCallbacks(this);
            if (recorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no data was written; that
                    // case is logged and release still runs in the finally block.
                    recorder.stop();
                } catch (RuntimeException e) {
                    LOG.error(e);
                } finally {
                    recorder.release();
                }
            }
            if (display != null) {
                display.release();
            }
            if (projection != null) {
                projection.stop();
            }
        }
    }

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Asks the host for the screen-capture grant; the recording starts when it is given. */
    public static void startRecord(Fragment host, RecordConfig config, RECORD_TYPE type) {
        RecordManager manager = getInstance();
        // Stored before the prompt so that handleActivityResult can find it; the null recorder
        // marks it as still waiting for the grant.
        manager.recordings.put(type, manager.new Recording(type, config, host));
        MediaProjectionManager projectionManager = (MediaProjectionManager) host.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        host.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    /**
     * The host's activity result: true when the grant was given and the recording runs; false for a
     * result that isn't the grant, a denied grant or a recorder that could not start.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        RecordManager manager = getInstance();
        // findAsked returns the first entry without a recorder, in enum order, and is looked up
        // before the request code is checked.
        Recording recording = manager.findAsked();
        if (requestCode != REQUEST_SCREEN_CAPTURE || recording == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A denied grant drops the waiting entry and calls no listener method.
            manager.recordings.remove(recording.type);
            return false;
        }
        try {
            recording.start(resultCode, data);
        } catch (IOException | RuntimeException e) {
            LOG.error(e);
            // Releases whatever start had created before the failure.
            recording.stop();
            manager.recordings.remove(recording.type);
            if (manager.listener != null) {
                manager.listener.onError();
            }
            return false;
        }
        if (manager.listener != null) {
            manager.listener.onStart();
        }
        return true;
    }

    private Recording findAsked() {
        for (Recording recording : recordings.values()) {
            if (recording.recorder == null) {
                return recording;
            }
        }
        return null;
    }

    public static void stopRecord(RECORD_TYPE type) {
        RecordManager manager = getInstance();
        Recording recording = manager.recordings.remove(type);
        if (recording == null) {
            return;
        }
        // Read before stop(), because only a recording that reached start should report onStop
        // with its output path.
        boolean started = recording.recorder != null;
        recording.stop();
        if (started && manager.listener != null) {
            manager.listener.onStop(recording.config.getOutputPath());
        }
    }

    public static void stopAllRecords() {
        // Types without an entry return early in stopRecord, so this reports onStop only for
        // recordings that were running.
        for (RECORD_TYPE type : RECORD_TYPE.values()) {
            stopRecord(type);
        }
    }

    /** Stops what still records and forgets the listener. */
    public static void release() {
        stopAllRecords();
        getInstance().listener = null;
    }

    /**
     * A request still waiting for the grant counts as not recording.
     */
    public boolean isRecording(RECORD_TYPE type) {
        Recording recording = recordings.get(type);
        return recording != null && recording.recorder != null;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }
}
