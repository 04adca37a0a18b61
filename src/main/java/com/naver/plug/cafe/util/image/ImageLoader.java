/*
 * Starts Glide loads of a URL into an ImageView, each with its own placeholder and shaping:
 * loadImage keeps the image untransformed with source disk caching, loadCircleImage draws a
 * center-cropped bitmap as a circle, loadThumbnail center-crops, and loadProfileImage applies
 * ProfileTransformation. The two predicates only inspect URL strings, one for the request base URL
 * prefix and one for a GIF extension.
 */
package com.naver.plug.cafe.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.ui.profile.ProfileTransformation;

public class ImageLoader {

  public static void loadImage(ImageView iv, String url) {
    // A null URL is replaced by an empty string before it is handed to Glide.
    if (url == null) {
      url = "";
    }
    Glide.with(iv.getContext())
        .load(url)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .dontTransform()
        .placeholder(R.drawable.pl_img_thumb_none)
        .into(iv);
  }

  public static void loadCircleImage(final ImageView view, final String url) {
    Glide.with(view.getContext())
        .load(url)
        .asBitmap()
        .placeholder(R.drawable.cf_img_pfdefault)
        .centerCrop()
        .into(new BitmapImageViewTarget(view) {
          @Override
          protected void setResource(final Bitmap resource) {
            if (view.getContext() == null)
              return;
            final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(view.getContext().getResources(),
                    resource);
            // Circular mode overrides any corner radius and draws the bitmap clipped to a circle.
            circularBitmapDrawable.setCircular(true);
            setDrawable(circularBitmapDrawable);
          }
        });
  }

  /** An image of the community (cafe) server, which serves sized copies (e.g. "?type=sa150"). */
  public static boolean isCafeImageUrl(String url) {
    // Every string starts with "", so without the empty check an unset base URL would make every
    // non-null URL count as a cafe image.
    return url != null && !Request.getBaseUrl().isEmpty() && url.startsWith(Request.getBaseUrl());
  }

  public static void loadThumbnail(ImageView iv, String url) {
    Glide.with(iv.getContext())
        .load(url)
        .placeholder(R.drawable.cf_img_pfdefault)
        .centerCrop()
        .into(iv);
  }

  public static void loadProfileImage(ImageView iv, String url) {
    Glide.with(iv.getContext())
        .load(url)
        .placeholder(R.drawable.cf_img_pfdefault)
        .transform(new ProfileTransformation(iv.getContext()))
        .into(iv);
  }

  public static boolean isGifUrl(String url){
    if(url == null) return false;
    // Matches ".gif" or ".GIF" anywhere in the string, so "a.GIF?x=1" is true while mixed case
    // such as ".Gif" is false.
    return url.contains(".gif") || url.contains(".gif".toUpperCase());
  }
}
