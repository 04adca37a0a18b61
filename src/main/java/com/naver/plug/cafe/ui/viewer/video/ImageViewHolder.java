/*
 * Shows one image page of the media viewer. bind with visible true loads the media's image into a
 * zoomable PhotoView through Glide, and with false stops any GIF and puts the zoom back to the
 * scale recorded when the image loaded. A failed load shows the error view, with a retry button
 * only for Glide load failures, and posts a StateEvent to the viewer, as a tap on the image does.
 * When the item view is a DragView it is told every zoom change as the photo view's current scale.
 * release stops and clears the image and drops that scale listener.
 */
package com.naver.plug.cafe.ui.viewer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.event.EventBus;

/**
 * 미디어 이미지 뷰어 관련 뷰홀더 클래스
 */
public class ImageViewHolder implements VideoPlaybackController {

    private static final String TAG = ImageViewHolder.class.getSimpleName();

    final PhotoView photoView;
    private final View itemView;
    private final View errorView;
    private final View retryButton;
    private final PlugProgressbar progress;
    /**
     * Scale read when the image finished loading; bind with visible false restores it, so a page
     * left zoomed comes back at that scale.
     */
    private float lastScale;
    /**
     * Set only when the item view is a DragView; release clears it.
     */
    ScaleChangeListener scaleListener;

    public ImageViewHolder(View itemView) {
        this.itemView = itemView;
        progress = (PlugProgressbar) itemView.findViewById(R.id.full_image_progress);
        errorView = itemView.findViewById(R.id.viewer_error_view);
        retryButton = itemView.findViewById(R.id.retry);
        GlinkSdk.getTheme().applyButtonColor(retryButton);

        photoView = (PhotoView) itemView.findViewById(R.id.full_image);
        photoView.setOnViewTapListener((view, x, y) -> EventBus.post(new MediaViewerDialog.StateEvent(-1)));

        if (itemView instanceof DragView) {
            // 화면 스케일링 변경 리스너
            scaleListener = (DragView) itemView;
            // The gesture's own scaleFactor is not passed on; the listener is given
            // photoView.getScale(), the total scale.
            photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                // Read once into a local, so the null check and the call see the same value even
                // after release has cleared the field.
                ScaleChangeListener listener = scaleListener;
                if (listener != null) {
                    listener.onScaleChanged(photoView.getScale());
                }
            });
        }
    }

    /**
     * 뷰에 설정된 이미지 해제
     */
    private static void recycleImage(ImageView imageView) {
        // Null views are skipped.
        if (imageView == null) {
            return;
        }
        try {
            Drawable d = imageView.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                // The bitmap is recycled and the drawable's callback dropped before the view lets
                // go of it; any exception in these steps is only logged.
                if (bitmap != null)
                    bitmap.recycle();
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void bind(Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean visible) {
        if (visible) {
            loadImage(context, media);
            // Retry reruns this bind as visible, loading the same media again.
            retryButton.setOnClickListener(v -> bind(context, from, media, true));
        } else {
            stopGif();
            if (lastScale != photoView.getScale()) {
                photoView.setScale(lastScale);
            }
        }
    }

    /**
     * 이미지 로딩
     */
    private void loadImage(final Context context, ArticleMedia media) {
        // An error the media itself reports is shown at once: no Glide load is started and no
        // retry button is offered.
        if (media.hasError(true)) {
            // 로딩 실패처리
            showError(media.getErrorMessage(true), false);
            return;
        }

        // Hides any error left from an earlier attempt before loading again.
        errorView.setVisibility(View.GONE);
        // Caches the original data on disk and shows it untransformed and without a fade-in.
        Glide.with(context)
                .load(media.getImageUri())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        showError(context.getString(R.string.network_error), true);
                        // Returning false lets Glide go on with its own failure handling after the
                        // error view is shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        lastScale = photoView.getScale();
                        // Returning false lets Glide put the drawable into photoView itself; the
                        // scale read just above becomes the one bind restores.
                        return false;
                    }
                })
                .into(photoView);
    }

    private void showError(String message, boolean retry) {
        errorView.setVisibility(View.VISIBLE);
        TextView messageview = (TextView) errorView.findViewById(R.id.message);
        messageview.setText(message);
        retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);

        EventBus.post(new MediaViewerDialog.StateEvent(0));
    }

    /**
     * gif 종료
     */
    private void stopGif() {
        // Only a GIF drawable is stopped; any other drawable is left alone.
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public void release() {
        stopGif();

        // Glide.clear comes first so a pending load no longer targets the view before its drawable
        // is recycled and removed.
        Glide.clear(photoView);
        recycleImage(photoView);
        // Both scale paths are cut so the DragView is no longer called.
        photoView.setOnScaleChangeListener(null);
        scaleListener = null;
    }

    @Override
    public void onAttach() {
        //ignore
    }

    public interface ScaleChangeListener {
        /**
         * Receives the photo view's total scale after each zoom change.
         */
        void onScaleChanged(float scaleFactor);
    }
}
