package com.naver.plug.cafe.api.streaming;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat requests of a streaming: history pages, posting and deleting a message.
 */
public class StreamingApi {
    /**
     * A null lastTimeStamp asks for the newest page; otherwise the page older than it.
     */
    public static Request<ChattingMessagesResponse> getChattingMessages(String streamId, String lastTimeStamp) {
        Map<String, String> params = new HashMap<>();
        // The first request sends no lastTimeStamp key at all. An empty string would still be sent
        // as a value.
        if (lastTimeStamp != null) {
            params.put("lastTimeStamp", lastTimeStamp);
        }
        String url = "/streamings/" + streamId + "/messages";
        return RequestBuilders.COMMON.get(url, params, ChattingMessagesResponse.class);
    }

    public static Request<ChattingMessage> postChattingMessage(String streamId, ChattingMessage.MessageType type, String contents) {
        Map<String, String> params = new HashMap<>();
        // The type is sent as its code, not as its enum name.
        params.put("streamingMessageType", type.code);
        // contents is sent as given; null or empty is not checked here.
        params.put("contents", contents);
        String url = "/streamings/" + streamId + "/messages";
        return RequestBuilders.COMMON.post(url, params, ChattingMessage.class);
    }

    public static Request<Responses.AgreementResponse> deleteChattingMessage(String streamingId, String streamingMessageId) {
        String url = "/streamings/" + streamingId + "/messages/" + streamingMessageId;
        // Unlike comments and articles, a message is removed with an HTTP DELETE.
        return RequestBuilders.COMMON.delete(url, Responses.AgreementResponse.class);
    }

    /**
     * A page of messages, newest first. A missing metaData means the last page.
     */
    public static class ChattingMessagesResponse extends Response {
        /**
         * Pass lastTimeStamp back to getChattingMessages for the older page. Stop when last is
         * true or metaData is null.
         */
        public MetaData metaData;
        /**
         * Starts empty, so a page with no messages gives an empty list.
         */
        public List<ChattingMessage> messages = new ArrayList<>();

        public static class MetaData {
            public boolean last;
            public String lastTimeStamp;

            public MetaData() {
            }
        }
    }
}
