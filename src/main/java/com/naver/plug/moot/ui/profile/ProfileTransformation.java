/*
 * Crops a bitmap to a square with the side of its shorter edge and paints the centre of that
 * square as an anti-aliased circle. The corners are left as they come from the pool or a new
 * bitmap. The requested output size is not used; the result's size follows the source image.
 */
package com.naver.plug.moot.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A profile image: the picture's centre cropped into a circle.
 */
public class ProfileTransformation extends BitmapTransformation {

    public ProfileTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Reuses a pooled bitmap when one of this size exists and creates one otherwise.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the source so its centre lies in the square. A 200x100 image gives size 100 and
        // an offset of (-50, 0), which drops 50 pixels from each side.
        centre.setTranslate((size - toTransform.getWidth()) / 2f, (size - toTransform.getHeight()) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        // The class name serves as Glide's cache key for this transformation, since it takes no
        // parameters.
        return ProfileTransformation.class.getName();
    }
}
