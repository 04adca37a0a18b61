/*
 * Ties one stream to realtime sync channels and to the chat REST API. startChannels connects a
 * session and attaches three channels named per stream: chat messages, a like counter and a viewer
 * counter. stopChannels detaches them, and a viewer also adds itself to the viewer count once that
 * counter is ready and removes itself on stop. Chat history is fetched page by page through
 * loadMessages, and a sent message is both shown locally and broadcast on the chat channel. Every
 * result reaches the UI as a bus event posted on the main thread through postEvent.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingApi.ChattingMessagesResponse;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.cafe.util.realtime.SyncIntCounter;
import com.naver.plug.cafe.util.realtime.SyncVariable;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.Collections;
import java.util.List;

public class StreamingChatManager {
    /**
     * A single handler on the main looper, shared by all instances, so bus events are delivered on
     * the main thread whatever thread the channel or request callback ran on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public final String streamId;
    private final boolean streamer;

    private Request<ChattingMessagesResponse> pendingRequest = null;
    /**
     * The last page received. Its metaData supplies the cursor and the end flag for the next
     * loadMessages call, and null means no page has loaded yet.
     */
    private ChattingMessagesResponse lastChatPage;

    /**
     * The three channels stay null until the session connects, which is why every later use checks
     * them first.
     */
    private SyncVariable<ChattingMessage> chatChannel;
    private SyncIntCounter likeChannel;
    private SyncIntCounter viewerCountChannel;

    public StreamingChatManager(Context context, String streamId, boolean streamer) {
        this.context = context;
        this.streamId = streamId;
        this.streamer = streamer;
    }

    /**
     * Example: with streamId "123" and type "streamingChat", the name is "glink:streamingChat:123"
     * when GlinkSdk.isDomestic() is true and "plug:streamingChat:123" otherwise.
     */
    private String buildChannelName(String channelType) {
        return (GlinkSdk.isDomestic() ? "glink:" : "plug:") + channelType + ":" + streamId;
    }

    /**
     * The context must be an Activity, because it is cast for the session. Channels are created
     * and attached only when the connection callback fires.
     */
    public void startChannels() {
        KaleidoSession.connect((Activity) context, new KaleidoSession.ConnectionListener() {
            @Override
            public void onConnected(KaleidoClient client) {
                chatChannel = createChatChannel(client);
                chatChannel.attach();

                likeChannel = createLikeChannel(client);
                likeChannel.attach();

                viewerCountChannel = createViewerCountChannel(client);
                viewerCountChannel.attach();
            }
        });
    }

    /**
     * 채팅용 채널 객체
     */
    private SyncVariable<ChattingMessage> createChatChannel(KaleidoClient client) {
        return new SyncVariable<ChattingMessage>(
                client, buildChannelName("streamingChat"), ChattingMessage.class) {
            @Override
            public void onValueUpdated(ChattingMessage message, boolean isInit) {
                // Null values are dropped. A streamer shows every chat value, while a viewer shows
                // only values after the first one delivered on attach.
                if (message != null && (streamer || !isInit)) {
                    postMessages(false, false, Collections.singletonList(message));
                }
            }

            @Override
            public void onValueReady() {
            }
        };
    }

    /**
     * 좋아요 반응 동기화를 위한 채널 객체
     */
    private SyncIntCounter createLikeChannel(KaleidoClient client) {
        return new SyncIntCounter(client, buildChannelName("streamingReactionLike")) {
            @Override
            public void onValueReady(int value) {
                // The ready count is posted with isRemote false. Later updates are marked remote
                // unless they carry the initial value.
                postEvent(new ReactionEvent(streamId, value, false, false));
            }

            @Override
            public void onValueUpdated(int value, boolean isInit) {
                postEvent(new ReactionEvent(streamId, value, false, !isInit));
            }
        };
    }

    /**
     * 시청자 수 동기화를 위한 채널 객체
     */
    private SyncIntCounter createViewerCountChannel(KaleidoClient client) {
        return new SyncIntCounter(client, buildChannelName("streamingViewerCount")) {
            @Override
            public void onValueReady(int value) {
                // A viewer adds itself to the count once the counter is ready. A streamer leaves
                // the count to updateViewerCount.
                if (!streamer) {
                    increment();
                }

                postEvent(new ViewerCountEvent(streamId, value));
            }

            @Override
            public void onValueUpdated(int value, boolean isInit) {
                postEvent(new ViewerCountEvent(streamId, value));
            }
        };
    }

    /**
     * Skips any channel that was never created. A viewer decrements the viewer count before
     * detaching, matching its increment in onValueReady. KaleidoSession.sync runs in every case.
     */
    public void stopChannels() {
        if (chatChannel != null) {
            chatChannel.detach();
        }

        if (likeChannel != null) {
            likeChannel.detach();
        }

        if (viewerCountChannel != null) {
            if (!streamer) {
                viewerCountChannel.decrement();
            }

            viewerCountChannel.detach();
        }

        KaleidoSession.sync();
    }

    /**
     * 채팅 메시지를 페이지 단위로 불러옴.
     */
    void loadMessages(Context context) {
        // Only one page request runs at a time, and nothing more is requested once a page is
        // marked last. The cursor is the previous page's lastTimeStamp, or null for the first
        // page.
        if (pendingRequest != null) {
            return;
        }

        final ChattingMessagesResponse.MetaData metaData = (lastChatPage != null) ? lastChatPage.metaData : null;
        if (metaData != null && metaData.last) {
            return;
        }

        final String loaded = (metaData != null) ? metaData.lastTimeStamp : null;

        pendingRequest = StreamingApi.getChattingMessages(streamId, loaded);
        pendingRequest.execute(context, new RequestListener<ChattingMessagesResponse>() {
            @Override
            public void onSuccess(ChattingMessagesResponse response) {
                if (response.metaData == null) {
                    // 페이지 정보가 없으면 마지막 페이지로 표시한다.
                    response.metaData = new ChattingMessagesResponse.MetaData();
                    response.metaData.last = true;
                }

                // first is computed before lastChatPage is replaced, so it is true only for the
                // first successful page.
                boolean first = (lastChatPage == null);
                lastChatPage = response;


                // The page is reversed in place before it is posted with prepend set to true.
                // addMessages then inserts it at the top in this reversed order.
                Collections.reverse(response.messages);
                postMessages(true, first, response.messages);
            }

            @Override
            public void onFinally(ChattingMessagesResponse response, PlugError error) {
                // Cleared on both success and failure, so a failed page can be requested again.
                pendingRequest = null;
            }
        });
    }

    /**
     * long2prepend becomes the event's prepend flag, and isFirst becomes isFirstPage.
     */
    private void postMessages(boolean long2prepend, boolean isFirst, List<ChattingMessage> msg) {
        postEvent(new ChattingMessagesEvent(long2prepend, isFirst, streamId, msg));
    }

    private void postEvent(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.post(event);
            }
        });
    }

    /**
     * 메시지 전송 api
     */
    void sendText(String contents) {
        sendMessage(ChattingMessage.MessageType.TEXT, contents);
    }

    private void sendMessage(ChattingMessage.MessageType type, String text) {
        // Only onSuccess is handled. The returned message goes through onChatMessageReceived.
        StreamingApi.postChattingMessage(streamId, type, text).execute(context, new RequestListener<ChattingMessage>() {
            @Override
            public void onSuccess(ChattingMessage response) {
                handleSent(response);
            }

            public void handleSent(ChattingMessage received) {
                onChatMessageReceived(received);
            }
        });
    }

    /**
     * Does nothing before the like channel exists. Otherwise it increments the shared counter and
     * posts the value returned by increment, with isSnapshot and isRemote both true.
     */
    public void syncReactionCount() {
        if (likeChannel == null) {
            return;
        }

        int increment = likeChannel.increment();
        postEvent(new ReactionEvent(streamId, increment, true, true));
    }

    /**
     * The copy sent on the chat channel has own set to false, while result itself is appended
     * locally unchanged. Without a chat channel, the message is only shown locally.
     */
    private void onChatMessageReceived(ChattingMessage result) {
        if (chatChannel != null) {
            ChattingMessage message = result.copy();
            message.own = false;
            chatChannel.setValue(message);
        }

        postMessages(false, false, Collections.singletonList(result));
    }

    /**
     * 스트리머용
     * 동기화된 시청자 수를 리스너에게 넘겨주기.
     */
    public void updateViewerCount(int count) {
        // Only a streamer with a connected viewer channel adjusts the count. With a channel value
        // of 10 and a count of 13, the counter is raised by 3 and 13 is posted. An equal count
        // posts nothing.
        if (!streamer || viewerCountChannel == null) {
            return;
        }

        int delta = count - viewerCountChannel.getValue();
        if (delta != 0) {
            viewerCountChannel.incrementBy(delta);
            postEvent(new ViewerCountEvent(streamId, count));
        }
    }

    public static class ViewerCountEvent {
        public final String streamId;
        public final int count;

        ViewerCountEvent(String streamId, int count) {
            this.streamId = streamId;
            this.count = count;
        }
    }

    /**
     * isSnapshot is true only for counts posted from syncReactionCount. isRemote is false for the
     * ready value and for an update flagged as initial.
     */
    public static class ReactionEvent {
        public final String streamId;
        public final int count;
        public final boolean isSnapshot;
        public final boolean isRemote;

        ReactionEvent(String streamId, int count, boolean isSnapshot, boolean isRemote) {
            this.streamId = streamId;
            this.count = count;
            this.isSnapshot = isSnapshot;
            this.isRemote = isRemote;
        }
    }

    /**
     * prepend is true for history pages from loadMessages, and false for single live or sent
     * messages.
     */
    public static class ChattingMessagesEvent {
        public final String streamId;
        public final List<ChattingMessage> messages;
        public final boolean prepend;
        final boolean isFirstPage;

        ChattingMessagesEvent(boolean prepend, boolean isFirstPage, String streamId,
                              List<ChattingMessage> messages) {
            this.prepend = prepend;
            this.isFirstPage = isFirstPage;
            this.streamId = streamId;
            this.messages = messages;
        }
    }
}
