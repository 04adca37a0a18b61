/*
 * Shows the Facebook share dialog for either a link (title, description, image) or a single bitmap
 * photo, and reports the outcome to an FBShareListener. Both share methods store the listener on
 * the singleton and build a new ShareDialog on the given Activity. Each registers the same
 * shareCallback on FBClient.callbackManager, so results arrive only when FBClient.onActivityResult
 * forwards them. Because listener is one field, starting a second share before the first ends
 * sends both outcomes to the newer listener.
 */
package com.taldatec.abroad.facebook.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.taldatec.abroad.facebook.listener.FBShareListener;

import java.util.ArrayList;
import java.util.List;

public class FBShare {
    private String TAG = "LK_Platform";
    private FBShareListener listener;

    private static FBShare _instance = new FBShare();

    private FBShare() {}

    public static FBShare getInstance() {
        if (_instance == null) {
            _instance = new FBShare();
        }
        return _instance;
    }


    /**
     * Cancel and error both map to onShareFailed. With a null listener, outcomes are only logged.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            FBLog.i("FacebookCallback onCancel");
            if (listener != null) {
                listener.onShareFailed();
            }
        }

        @Override
        public void onError(FacebookException error) {
            FBLog.i("FacebookCallback onError = " + error.getMessage());
            if (listener != null) {
                listener.onShareFailed();
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            FBLog.i("FacebookCallback onSuccess");
            if (listener != null) {
                listener.onShareSuccess();
            }
        }
    };

    /**
     * Needs FBClient.init to have created callbackManager before the callback can be registered.
     */
    public void share(Activity active, String contentUrl, String imageUrl, String contentTitle, String contentDeatail, FBShareListener shareListener) {
        listener = shareListener;
        ShareDialog shareDialog = new ShareDialog(active);
        shareDialog.registerCallback(FBClient.callbackManager, shareCallback);

        // Both URLs are parsed with Uri.parse, so contentUrl and imageUrl must be non-null
        // strings.
        ShareContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle(contentTitle)
                .setContentDescription(contentDeatail)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        shareDialog.show(shareContent);
    }

    public void share(Activity active, Bitmap bitmap, FBShareListener shareListener) {
        listener = shareListener;
        ShareDialog shareDialog = new ShareDialog(active);
        shareDialog.registerCallback(FBClient.callbackManager, shareCallback);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        // The photo content carries a list holding just this one photo.
        List<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);

        ShareContent shareContent = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();
        shareDialog.show(shareContent);
    }
}
