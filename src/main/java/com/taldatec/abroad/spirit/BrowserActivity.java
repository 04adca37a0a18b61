/*
 * Shows a full-screen in-app browser on a ProgressWebView, started with a URL extra. It keeps two
 * copies of the back, forward, refresh and close controls, one bar for portrait and one for
 * landscape. It sets which bar is visible on create and again on each orientation change. The web
 * view's callbacks decide how it ends: its success page finishes with result 1001 and its failure
 * page with 1002. A load error only changes the blank text. File inputs in the page open the
 * system picker, and onActivityResult passes the chosen URIs back through the stored callback.
 */
package com.taldatec.abroad.spirit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.abroad.utils.RTools;

public class BrowserActivity extends Activity {

	/**
	 * onActivityResult answers the page only when this code comes back.
	 */
	private static final int REQUEST_SELECT_FILE = 21110;
	private RelativeLayout mMenuLayout; // 菜单布局
	private ImageView mCloseBtn, mRefreshBtn, mBackBtn, mGotoBtn; // 关闭 刷新 返回 前进 按钮
	private TextView mNoneText; // 菜单空白位置文本
	private RelativeLayout mMenuLayout2; // 全屏菜单布局
	private ImageView mCloseBtn2, mRefreshBtn2, mBackBtn2, mGotoBtn2; // 全屏关闭
																		// 刷新
																		// 返回
																		// 前进 按钮

	protected ProgressWebView mWebView; // 浏览器加载控件
	/**
	 * The page's pending file-chooser callback; at most one is kept, and it is cleared once
	 * answered so it is never answered twice.
	 */
	private ValueCallback<Uri[]> uploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("lk", "---------------------------onCreate---------------------------");
		setContentView(RTools.getLayout(this, "lksea_browser_activity"));

		mMenuLayout = (RelativeLayout) findViewById(RTools.getId(this, "lksea_browser_menu_layout"));
		mMenuLayout2 = (RelativeLayout) findViewById(RTools.getId(this, "lksea_browser_menu_layout2"));

		// Orientations that are neither landscape nor portrait leave both bars as the layout
		// defines them.
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			mMenuLayout.setVisibility(View.GONE);
			mMenuLayout2.setVisibility(View.VISIBLE);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			mMenuLayout.setVisibility(View.VISIBLE);
			mMenuLayout2.setVisibility(View.GONE);
		}

		mNoneText = (TextView) findViewById(RTools.getId(this, "lksea_browser_none"));

		mWebView = (ProgressWebView) findViewById(RTools.getId(this, "lksea_browser_webview"));

		mBackBtn = (ImageView) findViewById(RTools.getId(this, "lksea_browser_back"));
		mGotoBtn = (ImageView) findViewById(RTools.getId(this, "lksea_browser_goto"));
		mRefreshBtn = (ImageView) findViewById(RTools.getId(this, "lksea_browser_refresh"));
		mCloseBtn = (ImageView) findViewById(RTools.getId(this, "lksea_browser_close"));

		mBackBtn2 = (ImageView) findViewById(RTools.getId(this, "lksea_browser_back2"));
		mGotoBtn2 = (ImageView) findViewById(RTools.getId(this, "lksea_browser_goto2"));
		mRefreshBtn2 = (ImageView) findViewById(RTools.getId(this, "lksea_browser_refresh2"));
		mCloseBtn2 = (ImageView) findViewById(RTools.getId(this, "lksea_browser_close2"));

		// Null if the activity was started without this extra; start() always supplies it.
		String url = getIntent().getStringExtra("url");
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("lk", "url1：" + mWebView.getOriginalUrl());
				Log.i("lk", "url2：" + mWebView.getUrl());
				// canGoBack guards the first page, where there is no history; the landscape button
				// does the same.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mBackBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("lk", "url1：" + mWebView.getOriginalUrl());
				Log.i("lk", "url2：" + mWebView.getUrl());
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mGotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		mGotoBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the address the current page was first requested with, so a redirected
				// page starts again from its first address.
				mWebView.loadUrl(mWebView.getOriginalUrl());
			}
		});
		mRefreshBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.loadUrl(mWebView.getOriginalUrl());
			}
		});
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCloseBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.setOnTitleListener(new ProgressWebView.TitleListener() {

			@Override
			public void getTitle(String title) {
				// 可以加载 加载完成后的 title
			}
		});
		// A load error leaves the activity open and only writes a notice into the blank text view.
		mWebView.setOnErrorListener(new ProgressWebView.ErrorListener() {

			@Override
			public void onError() {
				mNoneText.setText("URL loading failure");
			}
		});

		mWebView.setOnSuccListener(new ProgressWebView.SuccessListener() {
			@Override
			public void onSuccess() {
				// setResult comes before finish so the code is set when the activity ends; it
				// reaches a caller only if that caller used startActivityForResult.
				setResult(1001);
				BrowserActivity.this.finish();
			}
		});

		mWebView.setOnFailedListener(new ProgressWebView.FailedListener() {
			@Override
			public void onFailed() {
				setResult(1002);
				BrowserActivity.this.finish();
			}
		});
		mWebView.setShowFileListener(new ProgressWebView.ShowFileListener() {
			@Override
			public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// A new chooser request first answers any pending one with null, so the page
				// waiting on it is released before the callback is replaced.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				uploadMessage = filePathCallback;
				// createIntent builds the picker from the page's accept settings;
				// CATEGORY_OPENABLE limits it to items that can be opened as streams.
				Intent intent = fileChooserParams.createIntent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					// Clearing the callback makes onActivityResult ignore any later result for
					// this request.
					uploadMessage = null;
					Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				}
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume and on each orientation change so the page keeps the whole
		// screen.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		Log.i("lk", "---------------------------onResume---------------------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("lk", "---------------------------onStart---------------------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("lk", "---------------------------onPause---------------------------");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("lk", "--------------当前横竖屏：" + newConfig.orientation);
		// 横竖屏全屏
		View view = getWindow().getDecorView();
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		view.invalidate();

		// Same swap as in onCreate, so the visible bar follows the new orientation while the page
		// stays loaded.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			mMenuLayout.setVisibility(View.GONE);
			mMenuLayout2.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			mMenuLayout.setVisibility(View.VISIBLE);
			mMenuLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Launches with startActivity, so the 1001 and 1002 result codes set later are not delivered
	 * to this caller.
	 */
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first; only on the first page does it finish, and the call
		// then still falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.i("lk", "---------------------------onActivityResult---------------------------");
		// The URI-array chooser callback exists only from Lollipop on, so older versions skip this
		// branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				// No pending request, for example after the picker failed to open.
				if (uploadMessage == null) {
					return;
				}
				// 点击文件图标后未选择任何文件就直接返回会进入这里
				if (resultCode == RESULT_CANCELED) {
					uploadMessage.onReceiveValue(null);
				}
				// 没有返回数据且结果不是成功，按取消操作处理
				else if (data == null && resultCode != RESULT_OK) {
					uploadMessage.onReceiveValue(null);
				}
				// 其余情况交给系统解析选择结果，返回给网页
				else {
					// parseResult turns the returned intent into the URI array for the page; one
					// picked file gives a one-element array.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				}
				// Cleared after every answer so a repeated result cannot reach the same callback.
				uploadMessage = null;
			}
		}
	}

}
