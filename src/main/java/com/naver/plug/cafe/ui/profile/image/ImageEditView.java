/*
 * Holds one bitmap and draws it scaled to fit inside the view, with imageRect giving its on-screen
 * bounds. In crop mode, cropRect is kept at the configured aspect, drawn over dimmed surroundings
 * and moved by drags clamped inside imageRect. crop maps cropRect back to bitmap pixels and
 * replaces the bitmap, and rotate replaces it with a turned copy. Both set edited and call
 * initImage to refit. initImage reads getWidth and getHeight, so it needs the view to be laid out.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view and, in crop mode, a crop frame of a fixed aspect that can
 * be dragged over it. Crop and rotate change the picture itself; getMergedBitmap gives the result.
 */
public class ImageEditView extends View {
    /**
     * Compared by setEditMode, onDraw and onTouchEvent; any value other than EDIT_MODE_CROP
     * behaves as normal mode.
     */
    public static final int EDIT_MODE_NORMAL = 2000;
    public static final int EDIT_MODE_CROP = 3001;

    /** The kind of picture being edited, read when the editor opens. */
    public static int currentImageType = 0;

    public enum ImageType {
        /**
         * code matches values of currentImageType; the 1:1 aspect gives a square crop frame.
         */
        PROFILE(0, 1, 1);

        private final int code;
        private final int aspectX;
        private final int aspectY;

        ImageType(int code, int aspectX, int aspectY) {
            this.code = code;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        /**
         * Unknown codes fall back to PROFILE, so the result is never null.
         */
        public static ImageType findImageType(int code) {
            for (ImageType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return PROFILE;
        }

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private ImageType type = ImageType.PROFILE;
    private Bitmap bitmap;
    private int editMode = EDIT_MODE_NORMAL;
    /**
     * Kept at 1 or more by setCropRectAspects, so resetCropRect never divides by zero.
     */
    private int aspectX = 1, aspectY = 1;
    /**
     * Set by crop and rotate and never cleared in this class, so isEdited stays true after any
     * change.
     */
    private boolean edited;
    /**
     * Last touch position, used to turn each move into a relative offset.
     */
    private float lastX, lastY;

    public ImageEditView(Context context) {
        this(context, null);
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black for the area outside the crop frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setType(ImageType type) {
        this.type = type;
        setCropRectAspects(type.getAspectX(), type.getAspectY());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean hasImage() {
        return bitmap != null;
    }

    public boolean isEdited() {
        return edited;
    }

    /** Fits the picture into the view and puts the crop frame in its middle. */
    public void initImage() {
        if (bitmap == null) {
            return;
        }
        // Fit scale: a 2000x1000 picture in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so a
        // 1000x500 rect centred with 250 px above and below.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        // A view not yet measured gives 0, and the picture is then placed at its own size.
        if (scale <= 0 || Float.isInfinite(scale)) {
            scale = 1;
        }
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        imageRect.set(left, top, left + width, top + height);
        resetCropRect();
        invalidate();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        // Entering crop mode recentres the frame and drops any earlier drag.
        if (editMode == EDIT_MODE_CROP) {
            resetCropRect();
        }
        invalidate();
    }

    public void setCropRectAspects(int aspectX, int aspectY) {
        // Values below 1 are raised to 1.
        this.aspectX = Math.max(1, aspectX);
        this.aspectY = Math.max(1, aspectY);
        resetCropRect();
    }

    /** The largest frame of the aspect that fits the picture, in its middle. */
    private void resetCropRect() {
        float width = imageRect.width();
        // Starts from the full width: for 1:1 on a 1000x500 rect the height would be 1000, too
        // tall, so it becomes 500 and the width 500.
        float height = width * aspectY / aspectX;
        if (height > imageRect.height()) {
            height = imageRect.height();
            width = height * aspectX / aspectY;
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
    }

    /** Keeps the part of the picture inside the crop frame. */
    public void crop() {
        if (bitmap == null || imageRect.width() <= 0) {
            return;
        }
        // Bitmap pixels per screen unit; the fit keeps the picture's aspect, so one factor serves
        // both axes, and a 2000-pixel bitmap shown 1000 wide gives 2.
        float scale = bitmap.getWidth() / imageRect.width();
        // Offsets are clamped into the bitmap, and width and height are limited to what remains
        // and kept at least 1, so createBitmap gets a rectangle inside the bitmap.
        int left = clamp((int) ((cropRect.left - imageRect.left) * scale), bitmap.getWidth() - 1);
        int top = clamp((int) ((cropRect.top - imageRect.top) * scale), bitmap.getHeight() - 1);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, (int) (cropRect.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, (int) (cropRect.height() * scale)));
        bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        edited = true;
        // Refits the smaller picture and puts the frame back in its middle.
        initImage();
    }

    /** Turns the picture a quarter to the right. */
    public void rotate() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // A quarter turn swaps width and height; the last createBitmap argument turns on filtering
        // for the copy.
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        edited = true;
        initImage();
    }

    public Bitmap getMergedBitmap() {
        return bitmap;
    }

    public void release() {
        // Drops the reference only; the view then draws nothing and hasImage becomes false.
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A null source rect draws the whole bitmap stretched into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        if (editMode == EDIT_MODE_CROP) {
            // Four strips cover imageRect outside the frame, above, below, then left and right
            // between its top and bottom, so no area is dimmed twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
        }
    }

    /** In crop mode a drag moves the frame, kept inside the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != EDIT_MODE_CROP) {
            // Outside crop mode, touches go to the default View handling.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The step is clamped between the gaps on each side: with the frame 30 px from the
                // picture's left edge, a leftward step of -50 becomes -30.
                float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, event.getX() - lastX));
                float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, event.getY() - lastY));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                // Other actions are consumed too, so the gesture stays with this view.
                return true;
        }
    }

    /**
     * Limits value to the range 0 to max.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
