/*
 * Declares the two halves of the streaming chat's text input. The view side receives its presenter
 * as a plain Object, opens a message's details for a stream and shows the input box. The presenter
 * side connects the chat, checks chat and like authority, receives messages and sends text.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;

/**
 * The chat's view (ChattingFragment) and presenter (ChatPresenter).
 */
public class ChatContract {
    public interface TextInputContract {
        void setPresenter(Object presenter);

        void showMessageDetail(WatchingStreaming streaming, ChattingMessage message);

        void showTextInput();
    }

    public interface TextInputPresenter {
        void start();

        void stop();

        void onChatMessage(ChattingMessage message);

        void checkChatAuthority();

        void sendMessage(String message);

        void connectChat();

        void checkLikeAuthority();
    }
}
