package com.naver.plug.cafe.ui.streaming.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each open and close request from overlapping the other.
 */
class CameraPreview {

    private static final String TAG = "CameraPreview";

    private static final int MAX_PREVIEW_WIDTH = 1280;

    private Semaphore cameraLock = new Semaphore(1);

    /**
     * CameraPreview uses the texture only; CameraInfo also uses the activity's display rotation.
     */
    private Activity activity;
    private TextureView textureView;

    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private CameraInfo cameraInfo;

    CameraPreview(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    void open() {
        // The handler must exist first, because openCamera delivers its callbacks to it.
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera2(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // A texture that isn't ready yet opens the camera when it becomes available.
                    openCamera2(width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    if (cameraInfo != null) {
                        // Applies the transform again when the view is resized, if a camera has
                        // been found.
                        cameraInfo.configureTransform(activity, textureView, width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning false leaves releasing the SurfaceTexture to the caller, so the
                    // view doesn't release it after this call.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    void close() {
        try {
            // Blocks until a running open has reached a state callback, so the device being closed
            // is not still being opened.
            cameraLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "", e);
        } finally {
            cameraLock.release();
        }
        // Stopped after the device is closed, so pending camera messages can still run.
        stopBackgroundThread();
    }

    @SuppressWarnings("MissingPermission")
    private void openCamera2(int viewWidth, int viewHeight) {
        // Without camera permission the method returns and no preview appears.
        if (activity == null || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        cameraInfo = CameraInfo.find(activity);
        if (cameraInfo == null) {
            return;
        }
        boolean locked = false;
        try {
            // The transform is set before the device opens, from the sizes alone.
            cameraInfo.configureTransform(activity, textureView, viewWidth, viewHeight);
            // Waits up to 2.5 s for a previous open or close; after a timeout nothing is opened.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                return;
            }
            locked = true;
            CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            cameraManager.openCamera(cameraInfo.cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // The lock is held from tryAcquire until one of these callbacks runs.
                    cameraLock.release();
                    cameraDevice = camera;
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    cameraLock.release();
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    cameraLock.release();
                    camera.close();
                    cameraDevice = null;
                }
            }, backgroundHandler);
        } catch (Exception e) {
            Log.d(TAG, "", e);
            if (locked) {
                // openCamera failed, so no state callback will release the lock.
                cameraLock.release();
            }
        }
    }

    private void createPreviewSession() {
        try {
            // A single output, the view's texture, is used for both the session and the request.
            Surface surface = new Surface(textureView.getSurfaceTexture());
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // close may clear the device before the session is ready; a session arriving
                    // afterwards is not used.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        CaptureRequest request = createPreviewRequest(surface);
                        // Repeats the preview request until the session closes; results go to the
                        // background handler.
                        captureSession.setRepeatingRequest(request, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.d(TAG, "", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, null);
        } catch (CameraAccessException e) {
            Log.d(TAG, "", e);
        }
    }

    private CaptureRequest createPreviewRequest(Surface surface) throws CameraAccessException {
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
        // Keeps autofocus running continuously while the preview shows.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        return builder.build();
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets queued messages run first, and join waits for the thread to end; the
        // fields are cleared only after a full join.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            Log.d(TAG, "", e);
        }
    }

    private static class CameraInfo {
        final String cameraId;
        final Size[] outputSizes;

        private CameraInfo(String cameraId, Size[] outputSizes) {
            this.cameraId = cameraId;
            this.outputSizes = outputSizes;
        }

        static CameraInfo find(Activity activity) {
            try {
                String cameraId;
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                // Returns the first front camera that has a stream configuration map; with none,
                // or on an access error, it returns null.
                for (String id : manager.getCameraIdList()) {
                    cameraId = id;
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        if (map == null) {
                            continue;
                        }
                        Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
                        return new CameraInfo(cameraId, outputSizes);
                    }
                }
            } catch (CameraAccessException e) {
                Log.d("live", "", e);
            }
            return null;
        }

        private void setPreviewBufferSize(TextureView textureView) {
            Size previewSize = null;
            try {
                // Keeps the widest size no wider than 1280, the later one on ties: 1920×1080,
                // 1280×720, 640×480 give 1280×720.
                for (Size size : outputSizes) {
                    if (previewSize == null || previewSize.getWidth() <= size.getWidth()) {
                        if (size.getWidth() <= MAX_PREVIEW_WIDTH) {
                            previewSize = new Size(size.getWidth(), size.getHeight());
                        }
                    }
                }
                if (previewSize != null) {
                    textureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void configureTransform(Activity activity, TextureView view, int viewWidth, int viewHeight) {
            if (activity == null || view == null) {
                return;
            }
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = computeTransform(rotation, viewWidth, viewHeight);
            view.setTransform(matrix);
            // Only on API 21 and lower is the buffer size set here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                setPreviewBufferSize(view);
            }
        }

        private Matrix computeTransform(int rotation, int viewWidth, int viewHeight) {
            // The largest size by area gives the aspect ratio the chosen size must match.
            Size largest = PreviewSizes.getLargest(Arrays.asList(outputSizes));
            Size previewSize = PreviewSizes.chooseOptimalSize(outputSizes, viewWidth, viewHeight, MAX_PREVIEW_WIDTH, MAX_PREVIEW_WIDTH, largest);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // Width and height are swapped to match the rotated view.
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            float cx = viewRect.centerX();
            float cy = viewRect.centerY();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                // Centers the buffer on the view, maps the view onto it, then scales it to fill: a
                // 1920×1080 view with 1280×720 preview scales by max(1080/720, 1920/1280) = 1.5.
                bufferRect.offset(cx - bufferRect.centerX(), cy - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
                matrix.postScale(scale, scale, cx, cy);
                // ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3) gives 90; ROTATION_0
                // leaves the matrix as identity.
                matrix.postRotate(90 * (rotation - 2), cx, cy);
            } else if (rotation == Surface.ROTATION_180) {
                matrix.postRotate(180, cx, cy);
            }
            return matrix;
        }
    }
}
