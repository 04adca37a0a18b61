/*
 * Hosts the main SDK UI in a transparent full-width dialog sized to the screen height minus one.
 * The optional StartTo is read from the arguments in onCreate; initViews then builds the header,
 * presenter and tab navigation from it. collapse and expandTo flip the collapsed flag, and on API
 * 24 and above also hide or show the decor view and shrink it to 0x0 or restore its size. The view
 * tracks two overlays, a WebChromeClient custom view and a fullscreen video. A back press unwinds
 * them first, then any write screen, then the plug back stack, and finally stops the SDK. The view
 * is registered on the event bus only between onResume and onPause, where it handles upload
 * results.
 */
package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.ImageCompressTask;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

public class MainFragmentView extends DialogFragmentView {

    private static final Logger LOG = Logger.getLogger(MainFragmentView.class.getSimpleName());

    MainPresenter presenter;

    MainHeaderView header;

    private StartTo startTo;

    /**
     * Mirrors the last collapse or expand; expandTo reads it before clearing it.
     */
    private boolean collapsed;

    /**
     * Set in initViews to true on API 24 and above; only then do collapse and expand resize the
     * window.
     */
    private boolean supportsResize;

    ViewGroup customViewContainer;
    /**
     * Non-null exactly while a custom view is shown; it holds the wrapper built in showCustomView,
     * not the caller's callback.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set from MainFragmentController and cleared by exitFullscreenVideo.
     */
    private PlugVideoView fullscreenVideoView;

    public MainFragmentView(Context context) {
        super(context);
    }

    public static MainFragmentView newInstance(Context context, StartTo startTo) {
        MainFragmentView view = new MainFragmentView(context);
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            startTo = args.getParcelable("com.naver.glink.ARG_START_TO");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.debug("onViewCreated", new Object[0]);
        initViews(view);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // With orientation unlocked, any configuration change restarts the SDK at home. With it
        // locked, a mismatched orientation is reapplied instead.
        if (!GlinkSdk.isOrientationLocked()) {
            GlinkSdk.stop(getContext());
            Glink.startHome(getContext());
        }

        if (GlinkSdk.isOrientationLocked() && newConfig.orientation != getWindowParam().screenOrientation) {
            GlinkSdk.applyOrientation(getContext(), false);
        }
    }

    @Override
    protected void initWindowParams(WindowManager.LayoutParams layoutParams) {
        if (layoutParams == null) return;

        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Same height used by resizeWindow(false) and expandTo, so the window returns to one
        // consistent size.
        layoutParams.height = GlinkSdk.getDisplayConfig().getScreenSize().y - 1;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0f;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Unlike the input dialog's ADJUST_RESIZE, this window pans; resizeWindow changes its
        // height explicitly when the keyboard appears.
        layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed, so upload events posted while paused never reach
        // onUploadEvent.
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen also drops fullscreen video before unsubscribing.
        exitFullscreenVideo();
        EventBus.unregister(this);
    }

    public void resizeWindow(boolean keyboardVisible) {
        // Keeps the current width and only switches the height between MATCH_PARENT and screen
        // height minus one.
        updateWindowSize(getWindowParam().width, (keyboardVisible ? WindowManager.LayoutParams.MATCH_PARENT : GlinkSdk.getDisplayConfig().getScreenSize().y - 1));
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is immediately told its view was hidden
        // and is not shown.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }

        SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
        // Puts any nested video surface above the window so it draws over the dialog's content.
        if (surfaceView != null) surfaceView.setZOrderOnTop(true);

        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);
        // The wrapper clears itself first, removes the view and hides the container, then notifies
        // the caller's callback. Both hideCustomView and the back key go through it.
        customViewCallback = () -> {
            customViewCallback = null;
            view.setVisibility(View.GONE);
            customViewContainer.removeView(view);
            customViewContainer.setVisibility(View.GONE);
            callback.onCustomViewHidden();
        };
    }

    public void hideCustomView() {
        if (customViewCallback != null)
            customViewCallback.onCustomViewHidden();
    }

    private void initViews(View view) {
        header = new MainHeaderView(this);
        header.setUp(getContext(), GlinkSdk.getDisplayConfig());

        presenter = new MainPresenter(this);
        presenter.bindOpacityControl(this.getContext(), GlinkSdk.getDisplayConfig());

        customViewContainer = (ViewGroup) view.findViewById(R.id.custom_view_layout);

        PostNavigator.setManager(new TabManager(getContext()));
        PostNavigator.attach(getContext(), view, startTo);

        supportsResize = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    private SurfaceView findSurfaceView(ViewGroup view) {
        // Depth-first search returning the first SurfaceView found, or null when the tree has
        // none.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) child);
                if (surfaceView != null) return surfaceView;
            }
            if (child instanceof SurfaceView) return (SurfaceView) child;
        }
        return null;
    }

    public void collapse() {
        setCollapsed(true);
        KeyboardUtils.hideKeyboard(getContext(), this);

        // Below API 24 collapsing only changes the flag and dialog visibility; the window keeps
        // its size.
        if (supportsResize) {
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = 0;
            params.height = 0;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    public void expandTo(StartTo startTo) {
        if (startTo != null) {
            // WRITE passes the collapsed state from before this call, because setCollapsed(false)
            // runs only after the switch. Other types navigate nowhere.
            switch (startTo.type) {
                case ARTICLE: {
                    PostNavigator.openArticle(startTo.articleId);
                    break;
                }
                case WRITE: {
                    PostNavigator.openArticles(startTo.writeMenuId, false, collapsed);
                    break;
                }
                case MENU: {
                    PostNavigator.openArticles(startTo.menuId, false, false);
                    break;
                }
            }
        }

        setCollapsed(false);

        if (supportsResize) {
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = GlinkSdk.getDisplayConfig().getScreenSize().y - 1;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The dialog visibility receives the same boolean as the flag.
        setDialogVisible(collapsed);
    }

    public void setFullscreenVideoView(PlugVideoView videoView) {
        this.fullscreenVideoView = videoView;
    }

    private void exitFullscreenVideo() {
        if (fullscreenVideoView != null) {
            fullscreenVideoView.setFullscreen(false);
            fullscreenVideoView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEventUtils.isBackPressed(event)) {
            // Back-key priority: close the custom view, then leave fullscreen video, then let a
            // write screen handle it, then pop the plug back stack. With an empty stack the dialog
            // is dismissed and the SDK stopped. Every back press is consumed.
            if (customViewCallback != null) {
                hideCustomView();
                return true;
            }

            if (fullscreenVideoView != null) {
                exitFullscreenVideo();
                return true;
            }

            if (PlugFragmentManager.getInstance().getBackStackEntryCount() > 0) {
                // Cafe mode and the other mode each check their own write screen, which then
                // handles back itself.
                if (GlinkSdk.isCafe()) {
                    WriteFragmentView writeFragment = PostNavigator.getWriteFragment();
                    if (writeFragment != null) {
                        writeFragment.onBackPressed();
                    } else {
                        handleBack();
                    }
                } else {
                    MootWriteFragmentView writeFragment = PostNavigator.getMootWriteFragment();
                    if (writeFragment != null) {
                        writeFragment.onBackPressed();
                    } else {
                        handleBack();
                    }
                }
            } else {
                dismiss();
                GlinkSdk.stop(getContext());
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void handleBack() {
        // With one entry left the SDK is stopped instead of popping it; with more, the top entry
        // is popped.
        if (PlugFragmentManager.getInstance().getBackStackEntryCount() == 1) {
            GlinkSdk.stop(getContext());
        } else {
            PlugFragmentManager.getInstance().popBackStack();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d("plug", "plug plug onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.d("plug", "plug plug onDetachedFromWindow");
    }

    @Subscribe
    public void onUploadEvent(MootUploaderEvent event) {
        // Progress and cancel events are ignored, success finishes the posting, and errors show an
        // alert with the event's message. Any other type is ignored.
        if (event.type == MootUploaderEvent.BROAD_TYPE.GOING || event.type == MootUploaderEvent.BROAD_TYPE.EACH_DOWNLOAD_COMEPLETE) {
            // no-op
        } else if (event.type == MootUploaderEvent.BROAD_TYPE.SUCCESS) {
            onPostingComplete(event.data);
        } else if (event.type == MootUploaderEvent.BROAD_TYPE.CANCEL) {
            // no-op
        } else if (event.type == MootUploaderEvent.BROAD_TYPE.ERROR) {
            AlertDialogFragmentView.message(getContext(), event.message).show();
        }
    }

    private void onPostingComplete(PostingStepData data) {
        Post post = data.getPost();
        // The board number is narrowed to int for both the event and the callback.
        EventBus.post(new MootWriteFragmentView.PostedEvent((int) post.getBoardNo()));
        ImageCompressTask.deleteTemporaryFiles(getContext());

        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast
                .LENGTH_SHORT).show();

        // Only new posts reach the host callback; edits still get the event, the temp-file cleanup
        // and the toast.
        if (!data.isModify()) {
            GlinkCallbacks.notifyPostedArticle((int) post.getBoardNo(), data.getArticleNo(), data.getAttachmentCount());
        }
    }
}
