/*
 * Static Android image utilities. They read pixel dimensions and EXIF rotation from image files,
 * decode files at a reduced power-of-two sample size with optional upright rotation, scale and
 * rotate bitmaps through a Matrix, and write bitmaps as JPEG files. They also load media-store
 * thumbnails and judge whether a bitmap is mostly dark. Decoding usually runs in two passes: a
 * bounds-only decode fills outWidth/outHeight, computeInSampleSize turns that into an
 * inSampleSize, and a second decode builds the pixels. getExifRotation and getExifImageSize share
 * lazily cached reflective handles to ExifInterface. Most failures are logged and reported as null
 * or 0 instead of being thrown.
 */
package com.naver.plug.cafe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.storage.CacheStorageType;
import com.naver.plug.cafe.util.storage.CacheStorage;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImageHelper {

    /**
     * Names the side whose length scaleBitmap caps; scaleBitmapAuto and decodeScaledFile only ever
     * pass HORIZONTAL or VERTICAL, and any value other than HORIZONTAL caps the height.
     */
    private enum Axis {
        HORIZONTAL, AUTO, VERTICAL
    }
    /**
     * Integer axis selectors for scaleBitmapAuto and decodeScaledFile. AUTO and AUTO_ALT pick the
     * longer side, AUTO_ALT also rebalances elongated images, and any value other than AUTO,
     * AUTO_ALT or VERTICAL is treated as horizontal.
     */
    private static final int AXIS_AUTO = 0;
    private static final int AXIS_HORIZONTAL = 1;
    private static final int AXIS_VERTICAL = 2;
    private static final int AXIS_AUTO_ALT = 3;

    /**
     * JPEG quality values on the 0-100 scale, for callers of saveBitmap.
     */
    public static final int HIGH_QUALITY = 85;
    public static final int DEFAULT_QUALITY = 75;

    private static Logger LOGGER = Logger.getLogger("ImageHelper");

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Returns the largest power of two not above origin/target, and at least 1, so the decoded
     * side stays at or above target. Example: 3000 and 800 give 3.75, floor 3, highestOneBit 2.
     * When origin is below target the floor is 0, highestOneBit(0) is 0, and the fallback returns
     * 1.
     */
    public static int computeInSampleSize(double origin, double target) {

        if (target <= 0)
            return 1;

        double dscale = origin / target;
        int scale = Integer.highestOneBit((int) Math.floor(dscale));

        return (scale == 0 ? 1 : scale);
    }

    public static Bitmap getVideoThumbnail(ContentResolver cr, long videoId, int maxsize) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // Bounds-only pass: it measures the micro thumbnail so its width can set the sample size;
        // this call is outside the try.
        MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, bitmapOptions);

        bitmapOptions.inSampleSize = computeInSampleSize(bitmapOptions.outWidth, maxsize);
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap bitmap = null;

        // A Throwable from the real decode, including OutOfMemoryError, leaves bitmap null.
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, bitmapOptions);
        } catch (Throwable e) {
            // thumbnail could not be loaded; null is returned
        }

        return bitmap;
    }

    /**
     * Finds the original image's file path and its mini-thumbnail path, copies the original's EXIF
     * tags except width and length into the thumbnail file, then opens the thumbnail with a 32 KB
     * buffer. Returns null when the thumbnail can't be opened, for example when no thumbnail row
     * exists and thumbPath stays empty.
     */
    public static InputStream openImageStream(ContentResolver cr, long origId) {

        final String[] projection = new String[] {
                Images.Media._ID, // 0
                Images.Media.DATA, // 1
                Images.Media.DATA, // 2
        };

        String originPath = queryImagePath(cr, origId);

        Cursor imageCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, origId, Images.Thumbnails.MINI_KIND, projection);
        String thumbPath = "";

        // Only the first thumbnail row is used.
        if (imageCursor != null && imageCursor.getCount() > 0) {
            imageCursor.moveToFirst();
            int thumImagePathColumnIndex = imageCursor.getColumnIndexOrThrow(Images.Media.DATA);
            thumbPath = imageCursor.getString(thumImagePathColumnIndex);
        }

        // An IOException while reading or saving EXIF is only logged; the thumbnail is still
        // opened below.
        try {
            ExifInterface origInfo = new ExifInterface(originPath);
            ExifInterface thumbInfo = new ExifInterface(thumbPath);
            copyExifAttributes(origInfo, thumbInfo);

            thumbInfo.saveAttributes();
        } catch (IOException e) {
            LOGGER.error(e);
        }

        try {
            return new BufferedInputStream(new FileInputStream(thumbPath.toString()), 32 * 1024);
        } catch (FileNotFoundException e) {
            LOGGER.error(e);
        } catch (Exception e) {
            LOGGER.error(e);
        }

        return null;
    }

    /**
     * Returns the DATA column, the file path, of the external image whose _ID equals baseId, or an
     * empty string when no row matches.
     */
    private static String queryImagePath(ContentResolver cr, long baseId) {
        final String[] projection = new String[] {
                Images.Media._ID, // 0
                Images.Media.DATA, // 1
        };

        String thumbnailsSelection = Images.Media._ID + "=" + baseId;
        String thumbnailsOrderBy = Images.Media.DATE_TAKEN + " desc";

        Cursor ports = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, thumbnailsSelection, null,
                thumbnailsOrderBy);

        if (ports != null && ports.getCount() > 0) {
            ports.moveToFirst();
            int imagePathColumnIndex = ports.getColumnIndexOrThrow(Images.Media.DATA);
            return ports.getString(imagePathColumnIndex);
        }

        return "";
    }

    /**
     * Always writes JPEG. A path starting with '/' is taken as absolute; any other path is
     * resolved inside the image cache directory, e.g. "a/b.jpg" becomes <cache>/a/b.jpg. Any
     * existing file is deleted first. Returns the absolute path written, or null on a null bitmap
     * or a write failure.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath, int quality) {
        CompressFormat format = CompressFormat.JPEG;

        File outputFile;
        if (filePath.startsWith("/")) {
            outputFile = new File(filePath);
        }else {
            outputFile = new File(CacheStorage.getInstance().getDirectory(CacheStorageType.IMAGE), filePath);
        }

        if (outputFile.exists())
            outputFile.delete();

        return writeBitmapToFile(bitmap, outputFile, format, quality);
    }

    /**
     * Creates the parent directory, compresses into the file and returns its absolute path
     * whenever no exception is thrown. The stream is closed in finally on every path.
     */
    private static String writeBitmapToFile(Bitmap bitmap, File file, CompressFormat format, int quality) {
        if (bitmap == null)
            return null;

        FileOutputStream writeStream = null;
        try {
            String absolutePath = file.getAbsolutePath();
            // The parent directory is cut at the last '/' of the absolute path, which always
            // contains one.
            File dirFile = new File(absolutePath.substring(0, absolutePath.lastIndexOf('/')));
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            writeStream = new FileOutputStream(file);
            bitmap.compress(format, quality, writeStream);
            writeStream.flush();

            return absolutePath;
        } catch (Exception e) {
            LOGGER.error(e);
        } finally {
            if (writeStream != null) {
                try {
                    writeStream.close();
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }

        return null;
    }

    /**
     * Reflective handles shared by getExifImageSize and getExifRotation. Whichever runs first
     * fills both, so checking exifConstructor alone tells whether both are set.
     */
    private static Constructor<?> exifConstructor = null;
    private static Method attributeIntMethod = null;

    /**
     * Reads the EXIF image width and length tags, each defaulting to 0 when absent. Returns null
     * when the reflective lookup fails or building or reading the ExifInterface throws.
     */
    public static Point getExifImageSize(String filePath) {
        if(exifConstructor==null){
            try {
                exifConstructor = ExifInterface.class.getConstructor(String.class);
                attributeIntMethod = ExifInterface.class.getMethod("getAttributeInt", String.class, int.class);
            } catch (NoSuchMethodException e) {
                LOGGER.error(e);
                return null;
            }

        }

        Integer w=0,h=0;

        try {
            Object newObj = exifConstructor.newInstance(filePath);
            w = (Integer) attributeIntMethod.invoke(newObj, ExifInterface.TAG_IMAGE_WIDTH,0);
            h = (Integer) attributeIntMethod.invoke(newObj, ExifInterface.TAG_IMAGE_LENGTH,0);
        } catch (Exception e) {
            LOGGER.error(e);
            return null;
        }

        return new Point(w, h);
    }

    /**
     * Returns the size as displayed: width and height are swapped when EXIF rotation is 90 or 270,
     * so a 4000x3000 file tagged ROTATE_90 gives (3000, 4000). When the bounds decode reads
     * nothing, it tries the path as a content URI, then the EXIF header.
     */
    public static Point getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        int exifOrientation = getExifRotation(filePath);

        if (options.outWidth == 0 && options.outHeight == 0) {
            // decodeFile가 값을 못 읽어옴
            Point size = getImageSizeFromResolver(GlinkSdk.getContext(),filePath);
            // The resolver result counts as failed when it is null or 0x0; the debug line reports
            // -1 for a null EXIF result.
            if(size == null || (size.x==0 && size.y==0) ){
                size = getExifImageSize(filePath);
                LOGGER.debug("PhotoUploadWorker::getImageSize::Image exist but cannot decodeScale[%s],[%d,%d]",filePath,size==null?-1:size.x,size==null?-1:size.y);
            }
            // Both fallbacks failed, so the options still hold 0x0 and (0, 0) is returned.
            if(size == null)
                return new Point(options.outWidth, options.outHeight);
            if (exifOrientation == 90 || exifOrientation == 270) {
                return new Point(size.y, size.x);
            }else
                return size;
        }

        if (exifOrientation == 90 || exifOrientation == 270) {
            return new Point(options.outHeight, options.outWidth);
        } else {
            return new Point(options.outWidth, options.outHeight);
        }
    }

    /**
     * Parses the string as a Uri and bounds-decodes the stream from the context's resolver.
     * Returns null only when opening throws FileNotFoundException; otherwise it returns whatever
     * outWidth/outHeight the decoder left.
     */
    public static Point getImageSizeFromResolver(Context context,String uriString){
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(Uri.parse(uriString));
            BitmapFactory.decodeStream(is, null, options);
            LOGGER.debug("PhotoUploadWorker::getImageSize::using ContentResolver[%s],[%d,%d]", uriString,options.outWidth,options.outHeight);
            return new Point(options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            // falls through to the failure log below
        } finally {

            // Runs on both the return and the failure path; closeQuietly accepts the null left
            // when opening failed.
            closeQuietly(is);
        }
        LOGGER.debug("PhotoUploadWorker::getImageSize::fail on ContentResolver[%s]", uriString);
        return null;
    }


    /**
     * Maps the EXIF orientation to degrees: ROTATE_90 to 90, ROTATE_270 to 270, ROTATE_180 to 180.
     * Every other value gives 0, including a missing tag, mirrored orientations and any reflection
     * or read failure.
     */
    public static int getExifRotation(String filePath) {
        if(exifConstructor==null){
            try {
                exifConstructor = ExifInterface.class.getConstructor(String.class);
                attributeIntMethod = ExifInterface.class.getMethod("getAttributeInt", String.class, int.class);
            } catch (NoSuchMethodException e) {
                LOGGER.error(e);
                return 0;
            }

        }

        Object newObj =null;
        Integer interOrientation = 0;

        try {
            newObj = exifConstructor.newInstance(filePath);
            interOrientation = (Integer) attributeIntMethod.invoke(newObj, ExifInterface.TAG_ORIENTATION,0);
        } catch (Exception e) {
            LOGGER.error(e);
            return 0;
        }
        int exifOrientation = interOrientation;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            default:
                return 0;
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap at native size, ignoring width and height. Any other
     * drawable is sized to width x height and drawn into a new ARGB_8888 bitmap. An allocation
     * failure, including OutOfMemoryError, returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof NinePatchDrawable) {
            drawable = drawable.mutate();
            ((NinePatchDrawable) drawable).setBounds(0, 0, width, height);
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            drawable.setBounds(0, 0, width, height);
        }

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        } catch (Exception e) {
            LOGGER.error(e);
            return null;
        } catch (Error e) {
            LOGGER.error(e);
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 이미지 파일을 Bitmap 객체로 변환합니다. 렌더링 실패시 null 을 리턴하고 Exception을 발생시키지 않습니다.
     *
     * @param filePath 이미지 파일 경로
     */
    public static Bitmap decodeBitmap(String filePath, BitmapFactory.Options opts) {
        // With opts.inJustDecodeBounds set, as decodeScaledFile uses it, the result is null and
        // only the out fields of opts are filled.
        return decodeBitmapWithRotation(filePath, opts, false);

    }

    /**
     * A maxSize of 0 or less decodes at full resolution without rotation, even when autoRotate is
     * true. Otherwise the sample size comes from the width only: 4000 wide with maxSize 1000 gives
     * 4 (1000 wide), and 3000 gives 2 (1500 wide). Height is not checked.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int maxSize, boolean autoRotate) {
        if (maxSize <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inScaled = false;
            return ImageHelper.decodeBitmap(filePath, options);
        }

        int width=0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        width = options.outWidth;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int scaleRatio = computeInSampleSize(width, maxSize);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = scaleRatio;
        decodeOptions.inDither = true;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inScaled = false;

        return decodeBitmapWithRotation(filePath, decodeOptions, autoRotate);
    }

    /**
     * Decode exceptions and errors, including OutOfMemoryError, are logged and give null. In
     * finally, a decoded bitmap with a nonzero EXIF rotation goes to scaleBitmapAuto with its
     * longer side as the cap, so the scale stays near 1 and it is only rotated. The decoded bitmap
     * is recycled once a new one is made, and a failed rotation returns null.
     */
    public static Bitmap decodeBitmapWithRotation(String filePath, BitmapFactory.Options opts, boolean autoRotate) {
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {
            LOGGER.error(e);
        } catch (Error e) {
            LOGGER.error(e);
        } finally {
            if (result != null && autoRotate) {
                int exifOrientation = getExifRotation(filePath);
                if (exifOrientation != 0) {
                    Bitmap rotatedBitmap = scaleBitmapAuto(result, Math.max(result.getWidth(), result.getHeight()), exifOrientation, AXIS_AUTO);
                    result = rotatedBitmap;
                }
            }
        }
        return result;
    }

    /**
     * Walks the public fields of ExifInterface whose names start with TAG_ and reads each static
     * value as a tag name. A non-String field throws ClassCastException inside the try and is
     * skipped. Every tag present in from is copied, except width and length, so dest keeps its own
     * dimensions.
     */
    private static void copyExifAttributes(ExifInterface from, ExifInterface dest) {
        Field[] fields = ExifInterface.class.getFields();
        for (Field f : fields) {
            if (f.getName().startsWith("TAG_")) {
                String tag = "";
                try {
                    tag = (String) f.get(null); // null for static fields
                } catch (Exception e) {
                    continue;
                }

                if (tag == null)
                    continue;
                if (tag.equals(ExifInterface.TAG_IMAGE_LENGTH) || tag.equals(ExifInterface.TAG_IMAGE_WIDTH)) {
                    continue;
                }

                String attributeValue = from.getAttribute(tag);
                if (attributeValue != null) {
                    dest.setAttribute(tag, attributeValue);
                }
            }
        }
    }

    /**
     * Bitmap 의 크기를 정하고 회전합니다. 새 Bitmap이 생성되면 기존 Bitmap은 소멸됩니다.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBitmap, int axisSize, Axis axis, int rotate) {
        // Caps the chosen side at axisSize and never enlarges it; the other side follows the
        // aspect ratio. Example: 4000x3000, HORIZONTAL, 1000 gives 1000x750 with both ratios 0.25.
        // Rotation is applied after the scale.
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        int newWidth = width;
        int newHeight = height;

        if (axis == Axis.HORIZONTAL) {
            newWidth = Math.min(axisSize, newWidth);
            float factor = (float) height / width;
            newHeight = (int) (factor * newWidth);
        } else {
            newHeight = Math.min(axisSize, newHeight);
            float factor = (float) width / height;
            newWidth = (int) (factor * newHeight);
        }

        float ratioWidth = (float) newWidth / width;
        float ratioHeight = (float) newHeight / height;

        Matrix m = new Matrix();
        m.postScale(ratioWidth, ratioHeight);

        if (rotate != 0) {
            m.postRotate(rotate);
        }

        try {
            Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, m, true);
            // The source is recycled only when a distinct bitmap came back. On failure the source
            // is kept and null is returned.
            if (sourceBitmap != newBitmap) {
                sourceBitmap.recycle();
            }
            return newBitmap;
        } catch (Exception e) {
            LOGGER.error(e);
        } catch (Error e) {
            LOGGER.error(e);
        }

        return null;
    }

    /**
     * Chooses the axis and cap for scaleBitmap. With AXIS_AUTO_ALT and mSize 1000, a 3000x1000
     * image (ratio 3) gets cap 500 on the vertical axis, so 1500x500. A 10000x1000 image (ratio
     * over 8) keeps horizontal with cap 4000, so 4000x400.
     */
    private static Bitmap scaleBitmapAuto(Bitmap sourceBitmap, int mSize, int rotate, int axis) {
        Axis newAxis;
        if (axis == AXIS_AUTO || axis == AXIS_AUTO_ALT) {
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                newAxis = Axis.HORIZONTAL;
            } else {
                newAxis = Axis.VERTICAL;
            }
        } else if (axis == AXIS_VERTICAL) {
            newAxis = Axis.VERTICAL;
        } else {
            newAxis = Axis.HORIZONTAL;
        }

        int newSize = mSize;
        // With no cap, the longer side is used, so the bitmap is not shrunk, only rotated.
        if (newSize <= 0) { // 최대 사이즈 X 지정
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                newSize = sourceBitmap.getWidth();
            } else {
                newSize = sourceBitmap.getHeight();
            }
        } else {

            if (axis == AXIS_AUTO_ALT) { // 가로 세로(w/h) 비율이 2:1 이상인 경우 기준 축과 사이즈를 조정한다.

                if (newAxis == Axis.HORIZONTAL && sourceBitmap.getWidth() >= sourceBitmap.getHeight() * 2) {
                    newSize = mSize / 2;
                    if (sourceBitmap.getWidth() <= sourceBitmap.getHeight() * 8) {
                        newAxis = Axis.VERTICAL;
                    } else {
                        newSize = mSize * 4;
                    }
                } else if (newAxis == Axis.VERTICAL && sourceBitmap.getHeight() >= sourceBitmap.getWidth() * 2) {
                    newSize = mSize / 2;
                    if (sourceBitmap.getHeight() <= sourceBitmap.getWidth() * 8) {
                        newAxis = Axis.HORIZONTAL;
                    } else {
                        newSize = mSize * 4;
                    }
                }
            }
        }

        return scaleBitmap(sourceBitmap, newSize, newAxis, rotate);
    }

    /**
     * Uses the same axis and cap rules as scaleBitmapAuto, but reads the dimensions from a
     * bounds-only pass. It decodes with a power-of-two sample size, then scaleBitmap trims the
     * result to the exact cap and rotates it. Example: 4000x3000, AXIS_AUTO, 1000 samples by 4 to
     * 1000x750, which scaleBitmap leaves at that size. Decode failures return null.
     */
    private static Bitmap decodeScaledFile(String filePath, int mSize, int rotate, int axis) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        decodeBitmap(filePath, boundsOptions);

        Axis newAxis;
        if (axis == AXIS_AUTO || axis == AXIS_AUTO_ALT) {
            if (boundsOptions.outWidth > boundsOptions.outHeight) {
                newAxis = Axis.HORIZONTAL;
            } else {
                newAxis = Axis.VERTICAL;
            }
        } else if (axis == AXIS_VERTICAL) {
            newAxis = Axis.VERTICAL;
        } else {
            newAxis = Axis.HORIZONTAL;
        }

        int newSize = mSize;
        if (newSize <= 0) { // 최대 사이즈 X 지정
            if (boundsOptions.outWidth > boundsOptions.outHeight) {
                newSize = boundsOptions.outWidth;
            } else {
                newSize = boundsOptions.outHeight;
            }
        } else {
            if (axis == AXIS_AUTO_ALT) { // 가로 세로(w/h) 비율이 2:1 이상인 경우 기준 축과 사이즈를 조정한다.

                if (newAxis == Axis.HORIZONTAL && boundsOptions.outWidth >= boundsOptions.outHeight * 2) {
                    newSize = mSize / 2;
                    if (boundsOptions.outWidth <= boundsOptions.outHeight * 8) {
                        newAxis = Axis.VERTICAL;
                    } else {
                        newSize = mSize * 4;
                    }
                } else if (newAxis == Axis.VERTICAL && boundsOptions.outHeight >= boundsOptions.outWidth * 2) {
                    newSize = mSize / 2;
                    if (boundsOptions.outHeight <= boundsOptions.outWidth * 8) {
                        newAxis = Axis.HORIZONTAL;
                    } else {
                        newSize = mSize * 4;
                    }
                }
            }
        }

        Bitmap result;
        // The sample size is taken from the side that scaleBitmap will cap, so the decoded bitmap
        // is never smaller than the cap along that side.
        int scale = computeInSampleSize((newAxis == Axis.VERTICAL) ? boundsOptions.outHeight : boundsOptions.outWidth, newSize);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = scale;
        try {
            result = BitmapFactory.decodeFile(filePath, opt);
        } catch (Exception e) {
            LOGGER.errorWithMessage("Bitmap decode Exception", e);
            return null;
        } catch (Error e) {
            LOGGER.errorWithMessage("Bitmap decode Exception", e);
            return null;
        }

        if (result == null) {
            return null;
        } else {
            result = scaleBitmap(result, newSize, newAxis, rotate);
        }
        return result;
    }

    /**
     * Samples every tenth pixel in each direction, so a 100x100 bitmap gives 100 samples. A tie,
     * or an empty bitmap, counts as not dark.
     */
    public static boolean isMostlyDark(Bitmap bmp) {
        int darkPixelCount = 0;
        int lightPixelCount = 0;
        for (int i = 0; i < bmp.getHeight(); i+=10) {
            for (int j = 0; j < bmp.getWidth(); j+=10) {
                int curPixel = bmp.getPixel(j, i);
                if (isDarkColor(curPixel)) ++darkPixelCount;
                else ++lightPixelCount;
            }
        }
        return (darkPixelCount > lightPixelCount);
    }

    /**
     * Luma uses the 0.299/0.587/0.114 weights and alpha is ignored. A pixel is dark when luma is
     * at most 127.5: gray 127 gives darkness 0.502 and is dark, while gray 128 gives 0.498 and is
     * not.
     */
    public static boolean isDarkColor(int color) {
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        return darkness >= 0.5;
    }
}
