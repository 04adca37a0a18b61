/*
 * Reads a picture file into a Bitmap for the editor and writes an edited Bitmap back to a path as
 * a JPEG at quality 90.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.naver.plug.cafe.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads a picture file for the editor and writes the edited picture back as a JPEG.
 */
public class BitmapFileUtil {
    private static final Logger logger = Logger.getLogger(BitmapFileUtil.class.getSimpleName());

    public static Bitmap loadBitmap(Context context, String path) {
        // A null path gives null without touching the file system; the context is not used.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(path)) {
            // The stream is closed by try-with-resources; a write failure is only logged, so the
            // caller gets no sign of it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            logger.errorWithMessage("saving " + path, e);
        }
    }
}
