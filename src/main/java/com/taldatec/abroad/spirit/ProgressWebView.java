/*
 * Extends WebView with its own thin progress bar, a fixed set of settings, and optional listeners
 * for page outcomes. Its WebViewClient checks each page start against two fixed addresses and
 * calls the success or failed listener, and it passes load errors to the error listener. The inner
 * WebChromeClient drives the progress bar, passes titles on and forwards file-chooser requests to
 * ShowFileListener. Listeners are plain fields set by their setters and may stay null; each call
 * site checks for null. getUrl returns the last URL recorded at page start, not the base class
 * value.
 */
package com.taldatec.abroad.spirit;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.taldatec.abroad.utils.LKLog;
import com.netease.dhhzlggkr.R;

@SuppressLint({ "ViewConstructor", "NewApi" })
public class ProgressWebView extends WebView {

	private Context mContext;
	private ProgressBar progressbar;
	private TitleListener titleListener;
	private ErrorListener errorListener;
	private SuccessListener successListener;
	private FailedListener failedListener;
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The horizontal style gives a bar that shows a set progress level; it is 5 pixels high,
		// full width and starts at the top-left corner.
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		Drawable drawable = context.getResources().getDrawable(R.drawable.spirit_web_progress);
		progressbar.setProgressDrawable(drawable);
		// Added as a child so it draws over the page; onScrollChanged keeps it at the visible top.
		addView(progressbar);

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("LK", "重定向路径：" + url);
				// The outcome URLs are matched exactly, including the scheme, with or without a
				// trailing slash. They fire when loading starts, before the page renders.
				if ("http://www.portal.example".equals(url) || "http://www.portal.example/".equals(url)) {
					if (successListener != null) {
						successListener.onSuccess();
					}
				} else if ("http://new.studio.example".equals(url) || "http://new.studio.example/".equals(url)) {
					if (failedListener != null) {
						failedListener.onFailed();
					}
				}
				// Recorded after the outcome check, so getUrl gives the page now loading even when
				// a listener has just finished the host.
				setUrl(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (errorListener != null) {
					errorListener.onError();
				}
			}
		});
		// The simple name resolves to the nested WebChromeClient below, not the platform class, so
		// progress, titles and file choosing use the overrides here.
		setWebChromeClient(new WebChromeClient());
		this.getSettings().setSupportZoom(true);
		// WebKit里面启用插件的方法
		this.getSettings().setPluginState(WebSettings.PluginState.ON);
		//设置支持缩放
		this.getSettings().setBuiltInZoomControls(true);
		// 5、让WebView支持运行JS的脚本
		this.getSettings().setJavaScriptEnabled(true);
		// Wed端的布局要以单列显示
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);

		//允许访问文件和内容
		getSettings().setAllowFileAccess(true);
		getSettings().setAllowContentAccess(true);

		getSettings().setSaveFormData(true);
		getSettings().setDomStorageEnabled(true);
		//设置视频播放不需要用户手势触发
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// With no cache, each load is fetched again from the network.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		//设置无法长按保存图片
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the web view's own long-press
				// handling never runs.
				return true;
			}
		});

		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads go to whichever app handles the URL; if no app does, the download is
				// only logged.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w("LK", "No app can open download: " + url, e);
				}
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves the bar to the scroll offset; scrolling down 300 pixels sets y to 300, so the bar
		// stays at the top of the visible area.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private ShowFileListener mShowFileListener;

	public ProgressWebView setShowFileListener(ShowFileListener listener) {
		mShowFileListener = listener;
		return this;
	}

	public ShowFileListener getShowFileListener() {
		return mShowFileListener;
	}

	public interface ShowFileListener {
		void showFileChooser(
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams);
	}

	public void setOnTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;

	}

	public interface TitleListener {
		/**
		 * 获取web 标题
		 * 
		 * @param title
		 */
		void getTitle(String title);
	}

	public void setOnErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public interface ErrorListener {
		void onError();
	}

	public void setOnSuccListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public interface SuccessListener {
		void onSuccess();
	}
	
	public void setOnFailedListener(FailedListener failedListener) {
		this.failedListener = failedListener;
	}

	public interface FailedListener {
		void onFailed();
	}

	private String url;

	public void setUrl(String mUrl) {
		this.url = mUrl;
	}

	// Returns the value recorded in onPageStarted, so it is null until a page has started.
	@Override
	public String getUrl() {
		return url;
	}

	// Nested so it can reach the enclosing view's progress bar and listeners.
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; any lower value shows it again and sets the level, so a new
			// load after a finished one brings the bar back.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (titleListener != null) {
				titleListener.getTitle(title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			LKLog.i("showfile And upload");
			if (mShowFileListener != null) {
				//回调方法
				mShowFileListener.showFileChooser(filePathCallback, fileChooserParams);
			}
			// Returning true tells the web view this class has taken the request, so the callback
			// is answered later through ShowFileListener.
			return true;
		}
	}

}
