/*
 * Shows a stream's live chat list with a write button and an optional close button, and forwards
 * user actions to a ChatContract.TextInputPresenter. The presenter can be bound before or after
 * the view exists. It is started in onViewCreated when already bound, or in bindPresenter when the
 * view is already there, and it is stopped in onDestroy. Data arrives through @Subscribe bus
 * handlers: received message pages go into the ChattingAdapter, deletions from the detail dialog
 * mark the row as deleted, and submitted input text is sent through the presenter.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.input.TextInputPresenter;
import com.naver.plug.cafe.ui.parent.dialog.BaseFragment;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.ChattingDialogFragment.ChattingVisibilityEvent;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;
import com.squareup.otto.Subscribe;

public class ChattingFragment extends BaseFragment implements ChatContract.TextInputContract {
    private ChattingAdapter adapter;
    private TextInputFragmentView inputView;
    private ListView messageList;

    ChatContract.TextInputPresenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ChatContract.TextInputPresenter) presenter);
    }

    /**
     * The flag travels in the fragment arguments so it survives re-creation. onViewCreated reads
     * it to decide whether the close button is shown.
     */
    public static ChattingFragment newInstance(boolean showCloseButton) {
        ChattingFragment fragment = new ChattingFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON", showCloseButton);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On restore everything below runs again. A presenter bound only after this is started in
        // bindPresenter.
        messageList = (ListView) view.findViewById(R.id.streaming_chat_messages);

        adapter = new ChattingAdapter(getActivity(), false);
        // The listener reads the presenter field at click time, so a presenter bound after the
        // view was built is still the one called.
        adapter.setListener(new ChattingAdapter.OnChattingItemClickListener() {
            @Override
            public void onItemClick(ChattingAdapter.ChattingItem item) {
                presenter.onChatMessage(item.message);
            }
        });

        messageList.setAdapter(adapter);
        messageList.setEmptyView(view.findViewById(R.id.empty));
        // userScrolling is set only by a touch scroll and cleared after one connectChat call. A
        // touch scroll that reaches the first row therefore calls presenter.connectChat once, and
        // another touch scroll is needed before it can be called again.
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean userScrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 페이지 추가로딩은 사용자가 직접 스크롤 할때만 시작되도록 한다.
                if (userScrolling && adapter.getCount() > 0) {
                    // The adapter.getCount() > 0 check above keeps an empty list, which also
                    // reports first visible index 0, from calling connectChat.
                    if (firstVisibleItem == 0) {
                        presenter.connectChat();
                        userScrolling = false;
                    }
                }
            }
        });

        if (getArguments().getBoolean("com.naver.glink.ARG_SHOW_CLOSE_BUTTON")) {
            View close = view.findViewById(R.id.streaming_close);
            close.setVisibility(View.VISIBLE);
            // Closing turns off audioEnabled on any streamer settings found through the activity's
            // fragment manager, and only then posts a visibility event with false.
            close.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StreamerSettings settings = StreamingAvailability.getStreamerSettings(getActivity().getFragmentManager());
                    if (settings != null) {
                        settings.audioEnabled = false;
                    }

                    new ChattingVisibilityEvent(false).post();
                }
            });
        }

        view.findViewById(R.id.streaming_write_chat_message).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.checkChatAuthority();
            }
        });

        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }

        super.onDestroy();
    }

    /**
     * Starts the presenter right away only when the view already exists. Otherwise onViewCreated
     * starts it later.
     */
    public void bindPresenter(ChatContract.TextInputPresenter presenter) {
        this.presenter = presenter;
        if (getView() != null) {
            presenter.start();
        }
    }

    @Override
    public void showMessageDetail(WatchingStreaming streaming, ChattingMessage message) {
        // The tag lookup keeps a second detail dialog from opening while one is already showing.
        if (getFragmentManager().findFragmentByTag("chatting-message-detail-fragment") == null) {
            ChattingMessageDetailFragment fragment = ChattingMessageDetailFragment.newInstance(streaming, message);
            fragment.show(getFragmentManager(), "chatting-message-detail-fragment");
        }
    }

    @Override
    public void showTextInput() {
        // The input view and its TextInputPresenter are built on first use only, and the view is
        // reused afterwards. The presenter is constructed with the view but is not kept in a field
        // here.
        if (inputView == null) {
            inputView = TextInputFragmentView.newInstance(getActivity());
            new TextInputPresenter(inputView);
        }

        inputView.show();
    }

    /**
     * 사용자가 입력창에 입력한 메시지 콜백.
     */
    @Subscribe
    public void onInputSubmitted(TextInputPresenter.SubmitEvent event) {
        presenter.sendMessage(event.text);
    }

    /**
     * 메시지 삭제 버튼이 눌린 후, 삭제 api 호출이 성공했을 경우 콜백.
     */
    @Subscribe
    public void onMessageDeleted(ChattingMessageDetailFragment.ChattingMessageDeleteEvent event) {
        // event.message is posted by ChattingMessageDetailFragment after a successful delete call.
        // markDeleted finds the row by streamingMessageId.
        adapter.markDeleted(event.message);
    }

    /**
     * 채팅 메시지 수신 콜백.
     */
    @Subscribe
    public void onChattingMessagesReceived(StreamingChatManager.ChattingMessagesEvent event) {
        // Example: with 30 rows, a prepended page of 20 gives 50 rows and selects index 19, the
        // last row of the new page. One appended message gives 31 rows and selects index 30.
        adapter.addMessages(event.prepend, event.messages);
        // A prepended page of older messages keeps its last item in view; a live message appended
        // at the bottom brings the list down to it.
        messageList.setSelection(event.prepend ? event.messages.size() - 1 : adapter.getCount() - 1);
    }
}
