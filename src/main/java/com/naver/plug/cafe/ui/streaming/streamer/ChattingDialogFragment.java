/*
 * Hosts the streaming chat in a dialog window that is undimmed, transparent, non-focusable and
 * anchored at the top right, and embeds a ChattingFragment driven by a ChatPresenter for the given
 * streaming id. Visibility is driven by ChattingVisibilityEvent through an Otto subscriber. Each
 * change first toggles the chat container and then, on a later post, resizes the dialog window
 * with setWindowBounds. The chat is hidden every time the fragment starts. In portrait the window
 * is full width and docked at the bottom; in landscape it has a fixed width and nearly full
 * height; when hidden its height is zero.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.chat.ChatPresenter;
import com.naver.plug.cafe.ui.streaming.chat.ChattingFragment;
import com.naver.plug.cafe.util.event.BusEvent;
import com.squareup.otto.Subscribe;

public class ChattingDialogFragment extends BaseDialogFragment {
    private String streamingId;

    public static ChattingDialogFragment newInstance(String streamingId) {
        ChattingDialogFragment fragment = new ChattingDialogFragment();
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read in onCreate so it is ready when onViewCreated builds the presenter.
        streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here, before anything else touches the window.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // No dim and a fully transparent background keep the screen behind the chat visible.
            dialogWindow.setDimAmount(0f);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
            dialogWindow.setWindowAnimations(R.style.multimedia_dialog_anim);

            // FLAG_NOT_FOCUSABLE leaves key input and focus with the window behind, so the
            // streamed app keeps receiving input while chat shows; FLAG_FULLSCREEN keeps the
            // status bar hidden.
            int flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dialogWindow.addFlags(flags);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initChattingFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from the background, resets the chat to hidden until a
        // visibility event shows it.
        hideChatting();
    }

    private void initChattingFragment() {
        // An existing child fragment is reused after recreation, so a second copy is never added
        // into the same container.
        ChattingFragment chattingFragment = (ChattingFragment) getChildFragmentManager().findFragmentById(R.id.streaming_chatting);
        if (chattingFragment == null) {
            chattingFragment = ChattingFragment.newInstance(true);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_chatting, chattingFragment)
                    .commit();
        }

        // A new presenter is created each time the view is built; this fragment keeps no reference
        // to it.
        new ChatPresenter(getActivity(), chattingFragment, streamingId);
    }

    /**
     * Otto calls this for each ChattingVisibilityEvent posted while this fragment is registered on
     * the bus.
     */
    @Subscribe
    public void onVisibilityEvent(ChattingVisibilityEvent event) {
        setChattingVisible(event.visible);
    }

    private void setChattingVisible(boolean visible) {
        FrameLayout chatLayout = ((FrameLayout) getView().findViewById(R.id.streaming_chatting));
        // INVISIBLE rather than GONE keeps the container's layout size while it is hidden.
        chatLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The resize is posted so it runs after the pending visibility change has been handled;
        // the lambda captures the requested state.
        chatLayout.post(() -> updateLayout(visible));
    }

    final void updateLayout(boolean visible) {
        // A posted runnable can run after the fragment is detached, and getResources would fail
        // then, so the method stops here instead.
        if (!isAdded()) {
            return;
        }
        // Example: on a 1080x1920 portrait screen with a 600px chat height, the window is 1080x600
        // at y=1320, or 1080x0 when hidden; on a 1920x1080 landscape screen with a 400px chat
        // width, it is 400x1079 at the origin.
        int width = GlinkSdk.getDisplayConfig().getScreenSize().x;
        int screenHeight = GlinkSdk.getDisplayConfig().getScreenSize().y;
        int height;
        int offsetX = 0;
        int offsetY;
        if (GlinkSdk.isPortrait()) {
            // full width, docked to the bottom
            height = (int) getResources().getDimension(R.dimen.streaming_chatting_height);
            offsetY = screenHeight - height;
        } else {
            // fixed width, full height
            width = (int) getResources().getDimension(R.dimen.streaming_chatting_width);
            height = screenHeight - 1;

            offsetY = 0;
        }

        if (!visible) {
            height = 0;
        }

        setWindowBounds(offsetX, offsetY, width, height);
    }


    private void hideChatting() {
        setChattingVisible(false);
    }

    /**
     * Posted on the event bus to show (true) or hide (false) the chat.
     */
    public static class ChattingVisibilityEvent extends BusEvent {
        public final boolean visible;

        public ChattingVisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }
}
