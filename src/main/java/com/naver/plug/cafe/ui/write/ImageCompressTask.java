/*
 * Shrinks a picked image so its longer side is at most MAX_DIMENSION, applies its EXIF rotation,
 * and writes it as a JPEG into a Glide photo cache directory, returning a file URI.
 * compressImageWithOptions is the entry point. When filtering, it passes GIFs through untouched;
 * otherwise it shows a progress indicator under a random tag, runs the task on the thread pool
 * executor, and dismisses the indicator after the callback has received the result. resizeImage
 * runs in the background and falls back to the original URI on any exception. deleteTemporaryFiles
 * later removes the .jpeg outputs from that directory on its own thread.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.naver.plug.cafe.ui.widget.progress.ProgressHandler;
import com.naver.plug.cafe.util.FileUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 선택된 이미지를 최대 1280px으로 리사이즈 한다.
 * 결과는 임시저장공간에 저장한다.
 */
public class ImageCompressTask extends AsyncTask<Uri, Void, Uri> {

    private static final Logger LOG = Logger.getLogger(ImageCompressTask.class.getSimpleName());
    private static final int DEFAULT_QUALITY = 90;
    public static final int MAX_DIMENSION = 1280;

    /**
     * JPEG quality passed to Bitmap.compress, on the usual 0 to 100 scale.
     */
    private int quality = DEFAULT_QUALITY;
    private Context context;
    /**
     * Must be set before the task finishes, because notifyResult calls it without a null check.
     */
    private UriCallback callback;

    public interface UriCallback {
        void onUriReady(Uri uri);
    }

    public ImageCompressTask(Context context) {
        this.context = context;
    }

    public ImageCompressTask(Context context, int quality) {
        this.context = context;
        this.quality = quality;
    }

    public static void compressImageWithOptions(Context context, Uri original, final UriCallback callback, int quality, boolean filter) {
        // A null URI or callback returns silently, and no callback is ever made.
        if (original == null || callback == null) {
            return;
        }

        // Note. GIF인 경우에는 압축하지 않고 원본을 그대로 전달한다.
        if (filter && isGif(context, original)) {
            callback.onUriReady(original);
            return;
        }

        // The random tag pairs this call's show with its dismiss, so overlapping compressions each
        // dismiss only their own indicator.
        final String progressTag = UUID.randomUUID().toString();
        ProgressHandler.show(progressTag);
        ImageCompressTask task = new ImageCompressTask(context, quality);
        task.setCallback(new UriCallback() {
            @Override
            public void onUriReady(Uri uri) {
                callback.onUriReady(uri);
                ProgressHandler.dismiss(progressTag);
            }
        });
        // THREAD_POOL_EXECUTOR lets several compressions run in parallel instead of queuing on
        // AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, original);
    }

    public static void compressImage(Context context, Uri original, UriCallback callback) {
        boolean filter = true;
        compressImageWithOptions(context, original, callback, DEFAULT_QUALITY, filter);
    }

    public static boolean isGif(Context context, final Uri original) {

        if (original == null) {
            return false;
        }

        // MIME 타입을 확인하는 경우
        String gifType = "image/gif";
        // getMimeType returns null on failure, and equals on the literal then simply yields false.
        String type = getMimeType(context, original);
        if (gifType.equals(type)) {
            return true;
        }

        // 확장자를 확인하는 경우
        String actualMime = (original != null ? original.getPath() : null);
        return !(actualMime == null || !actualMime.toLowerCase().endsWith(".gif"));
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        Cursor cursor = null;
        try {
            // Reads only the MIME_TYPE column of the first row. An empty cursor or an exception
            // leaves the result null, and the cursor is always closed.
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.MIME_TYPE }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                mimeType = cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mimeType;
    }

    public static void deleteTemporaryFiles(final Context context) {
        if (context == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getTempImageDir(context);
                // listFiles returns null when the directory is missing or unreadable, so nothing
                // is deleted then.
                if (dir == null || dir.listFiles() == null) {
                    return;
                }

                for (File file : dir.listFiles()) {
                    String extension = FileUtils.getExtension(file);
                    // 압축 후 저장된 파일은 extension(jpeg)이 들어가므로 그것만 삭제.
                    boolean isJpeg = TextUtils.equals(extension, "jpeg");
                    if (isJpeg) {
                        LOG.debug("delete temporary file: " + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        }).start();
    }

    // 압축된 임시 이미지를 저장하는 캐시 디렉터리
    public static File getTempImageDir(Context context) {
        return Glide.getPhotoCacheDir(context, "write_temporary_images_disk_cache");
    }

    /**
     * Finds the largest power of two that keeps half the image at least the requested size. For
     * 4000x3000 with a request of 1280x960: halves are 2000x1500; at 1, 1500>=960 and 2000>=1280,
     * so it becomes 2; at 2, 750<960 stops it. The result is 2, which decodes to 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1 and is decoded at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) >= reqHeight)
                    && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void setCallback(UriCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the plain 90, 180 and 270 orientations map to a rotation. Undefined, normal and
     * mirrored values, and read errors, give 0.
     */
    public int getExifRotation(String filepath) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotation = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
            return rotation;
        } catch (IOException e) {
            LOG.error(e);
        }
        return 0;
    }

    @Override
    protected Uri doInBackground(Uri... params) {
        return resizeImage(params);
    }

    @Override
    protected void onPostExecute(Uri result) {
        notifyResult(result);
    }

    protected Uri resizeImage(Uri... params) {
        // Only the first URI is processed.
        Uri uriOriginal = params[0];
        try {
            File file;
            // File URIs are read in place. Other schemes are fetched into a local file through
            // Glide, which blocks; that is acceptable here because this runs in the background.
            if (TextUtils.equals(uriOriginal.getScheme(), "file")) {
                file = new File(uriOriginal.getPath());
                if (!file.exists()) {
                    throw new FileNotFoundException();
                }
            } else {
                file = Glide.with(context)
                        .load(uriOriginal)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get(); // Note. Blocking.
            }

            // 사이즈만 먼저 디코딩한다.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            final int width;
            final int height;

            // Caps the longer side and keeps the ratio with integer division: 4000x3000 gives
            // width 1280 and height 3000*1280/4000 = 960. Square images take the else branch.
            if (options.outWidth > options.outHeight) {
                width = Math.min(options.outWidth, MAX_DIMENSION);
                height = (options.outHeight * width) / options.outWidth;
            } else {
                height = Math.min(options.outHeight, MAX_DIMENSION);
                width = (options.outWidth * height) / options.outHeight;
            }
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;

            // The power-of-two decode can still be too large, such as 2000x1500 in the example,
            // which the next step scales to exactly 1280x960.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

            // 가로 또는 세로가 1280보다 큰 경우에만 리사이즈한다.
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_DIMENSION) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }

            // 회전
            int rotation = getExifRotation(file.getPath());
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // A UUID name with the .jpeg extension avoids clashes and matches
            // deleteTemporaryFiles' filter.
            String filename = getTempImageDir(context) + "/" + UUID.randomUUID().toString() + ".jpeg";

            saveBitmap(filename, bitmap, Bitmap.CompressFormat.JPEG, quality);
            return UriUtils.parse("file://" + filename);
        } catch (Exception e) {
            // On failure the caller still receives a usable URI, the original one.
            LOG.error(e); // 예외가 발생하면 원본을 사용하도록 한다.
            return uriOriginal;
        }
    }

    protected void notifyResult(Uri uri) {
        // Runs on the main thread through onPostExecute.
        callback.onUriReady(uri);
    }

    public boolean saveBitmap(String filename, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        boolean result = false;

        if (bitmap == null) {
            return false;
        }

        File file = new File(filename);
        OutputStream oStream = null;

        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // never overwritten and false is returned.
            if (!file.createNewFile()) {
                return false;
            }

            oStream = new FileOutputStream(file);
            result = bitmap.compress(format, quality, oStream);

        } catch (Exception e) {
            LOG.error(e);

        } finally {
            // The stream is closed even when compress throws, and a failed close is only logged.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
        }
        return result;
    }
}
