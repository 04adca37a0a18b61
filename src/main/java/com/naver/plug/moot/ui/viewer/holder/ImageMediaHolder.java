/*
 * Shows one image entry of the media viewer in a zoomable PhotoView. bind loads the image through
 * Glide while the page is current and stops a running GIF otherwise. A failed load reveals an
 * error view whose retry button binds again. release stops the GIF, clears the Glide request and
 * frees the bitmap.
 */
package com.naver.plug.moot.ui.viewer.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.viewer.video.ImageViewHolder;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class ImageMediaHolder implements MediaItemHolder {

	private static final String TAG = ImageMediaHolder.class.getSimpleName();
	final PhotoView photoView;
	/**
	 * Set only when the root view is a DragView; release sets it to null.
	 */
	ImageViewHolder.ScaleChangeListener scaleListener;
	private final View errorView;
	private final View rootView;
	private final View retryButton;

	public ImageMediaHolder(View view) {
		rootView = view;
		errorView = view.findViewById(R.id.viewer_error_view);
		retryButton = view.findViewById(R.id.retry);
		GlinkSdk.getTheme().applyButtonColor(retryButton);

		photoView = (PhotoView) view.findViewById(R.id.full_image);
		// 탭하면 뷰어 컨트롤 표시를 토글한다
		photoView.setOnViewTapListener((tappedView, x, y) ->
				EventBus.post(new MootMediaViewerDialog.ControlsVisibilityEvent(-1)));
		if (view instanceof DragView) {
			scaleListener = (DragView) view;
			// Forwards the PhotoView's overall scale, not the per-gesture scaleFactor, to the
			// DragView.
			photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
				ImageViewHolder.ScaleChangeListener listener = scaleListener;
				if (listener != null) {
					listener.onScaleChanged(photoView.getScale());
				}
			});
		}
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable, detaches the drawable's callback and empties
	 * the view. Any exception is only logged, so release goes on. Other drawable types are just
	 * cleared from the view.
	 */
	private static void recycleImage(ImageView imageView) {
		if (imageView == null) {
			return;
		}

		try {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		} catch (Exception e) {
			Log.d(TAG, "", e);
		}
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data data, boolean visible) {
		if (visible) {
			// An entry without postImage or its content loads nothing, but the retry listener is
			// still set.
			if (data.postImage != null && data.postImage.content != null) {
				loadImage(context, data);
			}
            // Retry binds again with visible true, which hides the error view and restarts the
            // load.
            retryButton.setOnClickListener(v -> bind(context, from, data, true));
		} else {
			stopGif();
		}
	}

	private void loadImage(Context context, MootResponses.MootMediaResponse.Data data) {
		errorView.setVisibility(View.GONE);

		final String originUrl = data.postImage.content.imageUrl;
		// The stored URL is turned into a sized URL with MootAccount.VIEWER_IMAGE before loading.
		String url = MediaUrlBuilder.build(originUrl, MootAccount.VIEWER_IMAGE);

		Glide.with(context)
				.load(url)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.dontTransform()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						errorView.setVisibility(View.VISIBLE);
						// Returning false lets Glide go on with its own failure handling on the
						// target after the error view is shown.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
				})
				.into(photoView);
	}

	private void stopGif() {
		if(photoView.getDrawable() instanceof GifDrawable) {
			((GifDrawable)photoView.getDrawable()).stop();
		}
	}

	@Override
	public void release() {
		// The Glide request is cleared before the bitmap is recycled, so Glide no longer delivers
		// into the view whose bitmap is freed; the scale listener is then dropped.
		stopGif();
		Glide.clear(photoView);
		recycleImage(photoView);
		photoView.setOnScaleChangeListener(null);
		scaleListener = null;
	}

	@Override
	public void onEmpty() {
	}

	public interface ScaleListener {
		void onScale(float scaleFactor);
	}

}
