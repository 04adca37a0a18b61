package standin;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the device's screen capture and video encoder, which Robolectric (the Android host
 * here) lacks: the answer of the system's screen-capture consent when the player allows it (a
 * projection token, as the system's projection service hands out), and the encoder behind
 * MediaRecorder (a shadow, with the @Config(shadows) of the tests and the example). Robolectric's
 * own display manager makes the virtual display that mirrors the screen.
 */
public final class ScreenCapture {
    /**
     * Holds only static members and is never instantiated.
     */
    private ScreenCapture() {
    }

    /** The consent screen's result data when the player allows the capture. */
    public static Intent grant() {
        Bundle extras = new Bundle();
        // The consent result carries the projection binder under EXTRA_MEDIA_PROJECTION, where
        // MediaProjectionManager reads it.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
        return new Intent().putExtras(extras);
    }

    /** The system's side of one granted projection: started once, stopped by the app or the system. */
    private static class Projection extends IMediaProjection.Stub {
        private IMediaProjectionCallback callback;
        private boolean started;
        private boolean stopped;

        @Override
        public void start(IMediaProjectionCallback callback) {
            // Each grant() gives a new Projection, so each consent allows exactly one start.
            if (started) {
                throw new SecurityException("a projection token is used once");
            }
            started = true;
            this.callback = callback;
        }

        @Override
        public void stop() throws RemoteException {
            // Stopping before start, or a second time, does nothing; this also keeps the null
            // callback from being called.
            if (started && !stopped) {
                stopped = true;
                callback.onStop();
            }
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public int getTaskId() {
            return -1;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            // The projection is valid only between start and stop.
            return started && !stopped;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }

    /**
     * The encoder: on stop it writes the MP4 file the recorder was set to, a container that
     * states the recorded time (no frames: nothing draws the mirrored screen here).
     */
    @Implements(MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        private long startedAt;

        @Override
        @Implementation
        protected void start() {
            super.start();
            // The start time is in uptime milliseconds, matching the timescale of 1000 written in
            // mvhd.
            startedAt = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // Overwrites the file given to setOutputFile with a header-only MP4.
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                // The ftyp body is 16 bytes: major brand "isom", minor version 0x200, and
                // compatible brands "isom" and "mp41", giving a 24-byte box.
                out.write(box("ftyp", "isom".getBytes(), new byte[]{0, 0, 2, 0}, "isommp41".getBytes()));
                // moov holds only mvhd, with no trak box, so players see a duration but no tracks.
                out.write(box("moov", box("mvhd", movieHeader(SystemClock.uptimeMillis() - startedAt))));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** mvhd version 0: times in milliseconds, normal rate and volume, identity matrix. */
        private static byte[] movieHeader(long durationMs) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // The first int is version 0 plus three flag bytes, followed by creation and
            // modification times of 0.
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(1000);
            // Version 0 has a 32-bit duration, so anything past 2^31-1 ms (about 24.8 days) wraps.
            data.writeInt((int) durationMs);
            // Rate is 1.0 in 16.16 fixed point, and volume is 1.0 in 8.8.
            data.writeInt(0x00010000);
            data.writeShort(0x0100);
            data.write(new byte[10]);
            // The identity matrix uses 16.16 for a, d and the translations and 2.30 for w, so
            // 0x40000000 is 1.0.
            for (int value : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                data.writeInt(value);
            }
            data.write(new byte[24]);
            // After 24 reserved bytes comes next_track_ID; the body totals 100 bytes, so the mvhd
            // box is 108.
            data.writeInt(2);
            return bytes.toByteArray();
        }

        private static byte[] box(String type, byte[]... parts) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                body.write(part);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // The size counts the 8-byte header, and writeBytes keeps one byte per char, so the
            // type must be four ASCII characters.
            data.writeInt(8 + body.size());
            data.writeBytes(type);
            body.writeTo(data);
            return bytes.toByteArray();
        }
    }
}
