/*
 * Shares links and pictures through FBClient, reporting results to a ShareListener, and opens a
 * posting app through a deep link. Link sharing parses a JSON string on the UI thread and passes
 * its fields to FBClient. Picture sharing reads an image path from JSON and decodes it at half
 * size on a new thread, from a URL or a local file. It then hands the bitmap to FBClient from that
 * thread. The hosting activity must forward onActivityResult so FBClient can finish the flows it
 * started.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.abroad.facebook.listener.FBShareListener;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taltevel.helper.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {

	public static final int GOOGLE_SHARE_CODE = -101;

	private static String TAG = "LK_Platform";

	public static void fbShareLink(final Activity activity,
			final String shareInfo, final ShareListener listener) {
		Logger.i("fbShareLink" + " shareInfo:" + shareInfo);
		// Parsing and the FBClient call both run on the UI thread; null or empty shareInfo does
		// nothing and calls no listener method.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(shareInfo)) {
					try {
						JSONObject shareinfoObj = new JSONObject(shareInfo);
						// optString returns an empty string for absent keys, so missing fields
						// reach FBClient as empty strings rather than null.
						String shareUrl = shareinfoObj.optString("linkUrl");
						String imgUrl = shareinfoObj.optString("imageUrl");
						String shareTitle = shareinfoObj.optString("shareTitle");
						String shareContent = shareinfoObj
								.optString("shareContent");

						FBClient.getInstance().share(activity, shareUrl,
								imgUrl, shareTitle, shareContent,
								new FBShareListener() {

									@Override
									public void onShareSuccess() {
										Log.i(TAG,
												"onShareSuccess");
										listener.onShareSuccess();
									}

									@Override
									public void onShareFailed() {
										Log.i(TAG,
												"onShareFailed");
										listener.onShareFailed();
									}
								});
					} catch (JSONException e) {
						// Malformed JSON is only printed; the listener gets neither success nor
						// failure.
						e.printStackTrace();
					}
				}
			}
		});

	}

	public static void fbSharePicture(final Activity activity,
			final String shareInfo, final ShareListener listener) {
		Logger.i("fbSharePicture" + " shareInfo:" + shareInfo);

		if (!TextUtils.isEmpty(shareInfo)) {
			try {
				JSONObject shareinfoObj = new JSONObject(shareInfo);
				// Removes backslashes, so escaped slashes such as \/ become / before the prefix
				// check.
				String imgUrl = shareinfoObj.optString("imagePath").replace("\\", "");
				Logger.i("imgurl:" + imgUrl);
				// Any value starting with "http", https included, is fetched over the network;
				// anything else is treated as a file path.
				if (imgUrl.startsWith("http")) {
					getBitmapFromURL(imgUrl, new BitmapListener() {

						@Override
						public void onBitmapSuccess(Bitmap bmp) {
							// Runs on the download thread started by getBitmapFromURL, not on the
							// UI thread.
							FBClient.getInstance().share(activity, bmp,
									new FBShareListener() {

										@Override
										public void onShareSuccess() {
											Logger.i("fbSharePicture onShareSuccess");
											listener.onShareSuccess();
										}

										@Override
										public void onShareFailed() {
											Logger.i("fbSharePicture onShareFailed");
											listener.onShareFailed();
										}
									});
						}
					});
				} else {
					Logger.i("load local pic");
					getBitmapFromSD(imgUrl, new BitmapListener() {

						@Override
						public void onBitmapSuccess(Bitmap bmp) {
							FBClient.getInstance().share(activity, bmp,
									new FBShareListener() {

										@Override
										public void onShareSuccess() {
											Logger.i("fbSharePicture onShareSuccess");
											listener.onShareSuccess();
										}

										@Override
										public void onShareFailed() {
											Logger.i("fbSharePicture onShareFailed");
											listener.onShareFailed();
										}
									});
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.i("imagePath parse error");
			}
		}
	}

	private static void getBitmapFromSD(final String url,
			final BitmapListener bitmapListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.i("start getBitmapFromSD");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 2 keeps every second pixel in each dimension, so a 2000x1000 image
				// decodes as 1000x500, a quarter of the memory.
				opts.inSampleSize = 2;
				Bitmap bmp = BitmapFactory.decodeFile(url, opts);
				// decodeFile yields null for a missing or non-image file, and that null is passed
				// on.
				bitmapListener.onBitmapSuccess(bmp);
			}

		}).start();
	}

	private static void getBitmapFromURL(final String url,
			final BitmapListener bitmapListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				Bitmap bmp = null;
				// try-with-resources closes the stream whether decoding succeeds or throws.
				try (InputStream in = new URL(url).openStream()) {
					bmp = BitmapFactory.decodeStream(in, null, opts);
				} catch (IOException e) {
					Logger.w("getBitmapFromURL failed: " + e.getMessage());
				}
				// Also reached after an IOException, with bmp still null.
				bitmapListener.onBitmapSuccess(bmp);
			}

		}).start();
	}

	interface BitmapListener {
		void onBitmapSuccess(Bitmap bmp);
	}

	/**
	 * 社交话题
	 * 
	 * @param activity
	 * @param content
	 *            内容
	 * */
	public static void bandShare(Activity activity, String content) {
		String CALLBACK_URL = "www.bloter.net";
		// Uri.encode percent-escapes the content, so spaces or & in the text cannot split the
		// query string.
		Uri androidAppUri = Uri.parse("bandapp://create/post?text=" + Uri.encode(content)
				+ "&route=" + CALLBACK_URL);

		Intent intent = new Intent(Intent.ACTION_VIEW, androidAppUri);
		// Throws ActivityNotFoundException if no installed app handles this URI scheme.
		activity.startActivity(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
