/*
 * Asks for screen capture in startCapture and handles the answer in onActivityResult: a denial
 * goes to the callback, while a grant creates and starts the RTMP publisher, begins a frame loop
 * on the main thread and then calls onGranted. Each pass of the loop draws the activity's decor
 * view into a bitmap and hands its pixels to the publisher. Pause, resume and stop remove or
 * repost that loop and forward the call to the publisher. startCapture must come first, because
 * the result handler reads the configuration it stored.
 */
package com.naver.plug.cafe.ui.streaming.publish;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.util.Logger;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

/**
 * Headless fragment that asks for the screen-capture grant and, once granted, publishes the
 * screen through the RTMP publisher: a frame of the activity's window at the configured size,
 * several times a second, until paused or stopped.
 */
public class ScreenCaptureFragment extends Fragment {
    private static final Logger LOG = Logger.getLogger(ScreenCaptureFragment.class.getSimpleName());
    /**
     * Results with any other code, or with no callback set, go on to super.onActivityResult.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x5c;
    /**
     * Integer division gives 66 ms, about 15 frames a second.
     */
    private static final long FRAME_INTERVAL_MS = 1000 / 15;

    public interface CaptureCallback {
        void onGranted();

        void onDenied();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PublisherConfigure configure;
    private CaptureCallback callback;
    private RTMPPublisher publisher;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            pushFrame();
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public static ScreenCaptureFragment newInstance() {
        return new ScreenCaptureFragment();
    }

    public void startCapture(PublisherConfigure configure, CaptureCallback callback) {
        this.configure = configure;
        this.callback = callback;
        MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCREEN_CAPTURE || callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onDenied();
            return;
        }
        publisher = new RTMPPublisher(configure.streamUrl, configure.streamKey, configure.size, configure.bitRate,
                configure.audioEnabled);
        publisher.start();
        // The first frame is drawn at once; after that, frameTask reposts itself every 66 ms.
        handler.post(frameTask);
        callback.onGranted();
    }

    public void resumePublish() {
        if (publisher != null) {
            publisher.resume();
            // The loop is removed before it is posted, so resuming while frames already run does
            // not start a second loop.
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
    }

    public void pausePublish() {
        if (publisher != null) {
            handler.removeCallbacks(frameTask);
            publisher.pause();
        }
    }

    public void stopPublish() {
        // The loop is removed even when no publisher exists, and before the publisher stops, so
        // that no frame is pushed into a stopped publisher.
        handler.removeCallbacks(frameTask);
        if (publisher != null) {
            publisher.stop();
            LOG.log("published frames " + publisher.getFrameCount());
        }
    }

    /** The window's picture scaled so that its shorter side is the configured size. */
    private void pushFrame() {
        Activity activity = getActivity();
        // A detached fragment or disabled video skips only this frame; the loop keeps rescheduling
        // itself.
        if (activity == null || !configure.videoEnabled) return;
        View screen = activity.getWindow().getDecorView();
        // A window that has not been laid out yet has zero size; skipping it also avoids dividing
        // by zero below.
        if (screen.getWidth() == 0 || screen.getHeight() == 0) return;
        // Example: a 1080x1920 window with size 720 gives scale 720/1080 ≈ 0.667, so the frame is
        // 720x1280.
        float scale = (float) configure.size / Math.min(screen.getWidth(), screen.getHeight());
        int width = Math.max(1, Math.round(screen.getWidth() * scale));
        int height = Math.max(1, Math.round(screen.getHeight() * scale));
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // With the canvas scaled, the view draws at its own size and lands inside the smaller
        // bitmap.
        canvas.scale(scale, scale);
        screen.draw(canvas);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled once its pixels are copied, because only the int array goes on to
        // the publisher.
        frame.recycle();
        publisher.pushFrame(pixels, width, height);
    }
}
