/*
 * Connects a chat text-input view to a stream's chat connection. start creates the connection once
 * and loads messages, and stop tears it down. sendMessage and connectChat use the connection
 * without a null check, so start must run before them. Checks of message and authority need the
 * stream's details. They come from the constructor or are loaded on first use and cached, and each
 * check then runs as a callback.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.content.Context;
import android.widget.Toast;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;

public class ChatPresenter implements ChatContract.TextInputPresenter {

    private final Context context;
    private final String streamId;
    private WatchingStreaming streaming;

    private final ChatContract.TextInputContract view;
    private StreamingChatManager chatConnection;

    public ChatPresenter(Context context, ChatContract.TextInputContract view, WatchingStreaming streaming) {
        // Takes the stream's id from the given streaming, so no load is needed later.
        this(context, view, streaming.streamingId, streaming);
    }

    public ChatPresenter(Context context, ChatContract.TextInputContract view, String streamId) {
        // Without a streaming object the details are loaded when a check first needs them.
        this(context, view, streamId, null);
    }

    private ChatPresenter(Context context, ChatContract.TextInputContract view, String streamId, WatchingStreaming streaming) {
        this.context = context;
        this.view = view;
        this.streamId = streamId;
        this.streaming = streaming;
        // Registers itself with the view while being built, so the view has a presenter before any
        // other call.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (chatConnection == null) {
            chatConnection = new StreamingChatManager(context, streamId, false);
            chatConnection.startChannels();
        }
        // Runs on every start, even when the connection already exists, so messages load again.
        connectChat();
    }

    @Override
    public void stop() {
        if (chatConnection != null) {
            chatConnection.stopChannels();
            // Cleared so that a later start builds a new connection.
            chatConnection = null;
        }
    }

    @Override
    public void onChatMessage(final ChattingMessage message) {
        runWithStreaming(new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming streaming) {
                // Only text messages that aren't deleted are shown in detail; others are ignored.
                if (!message.deleted && message.getType() == ChattingMessage.MessageType.TEXT) {
                    view.showMessageDetail(streaming, message);
                }
            }
        });
    }

    @Override
    public void checkChatAuthority() {
        runWithStreaming(new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming streaming) {
                StreamingResponse.Authority chatAuthority = streaming.authority.chat;
                // When chat isn't allowed the server's error message is shown and the input stays
                // hidden.
                if (!chatAuthority.able) {
                    Toast.makeText(context, chatAuthority.errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    view.showTextInput();
                }
            }
        });
    }

    @Override
    public void sendMessage(String message) {
        chatConnection.sendText(message);
    }

    @Override
    public void connectChat() {
        chatConnection.loadMessages(context);
    }

    @Override
    public void checkLikeAuthority() {
        runWithStreaming(new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming streaming) {
                StreamingResponse.Authority likeAuthority = streaming.authority.like;
                if (!likeAuthority.able) {
                    Toast.makeText(context, likeAuthority.errorMessage, Toast.LENGTH_LONG).show();
                } else if (chatConnection != null) {
                    chatConnection.syncReactionCount();
                }
            }
        });
    }

    private void runWithStreaming(final StreamingLoader.StreamingCallback callback) {
        // Uses the cached streaming if there is one; otherwise it loads the stream by id and runs
        // the callback once the load finishes.
        if (streaming != null) {
            callback.onLoaded(streaming);
        } else {
            StreamingLoader.loadStreaming(context, WatchingStreaming.Type.STREAMING, streamId, new StreamingLoader.StreamingCallback() {
                @Override
                public void onLoaded(WatchingStreaming s) {
                    // cache the loaded streaming for later calls
                    streaming = s;
                    callback.onLoaded(streaming);
                }
            });
        }
    }

}
