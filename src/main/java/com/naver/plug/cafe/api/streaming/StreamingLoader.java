/*
 * Builds the HTTP requests for live streams and recorded streaming videos: authorization and
 * agreement, stream keys, creating, ending, renaming and uploading streams, paged lists, polling
 * and reporting. Every method except loadStreaming only returns a Request, built on
 * RequestBuilders.COMMON or on PLUG_API_GW for the country check, and the caller executes it.
 * loadStreaming executes its own requests and reports the result through a StreamingCallback. When
 * a live stream has ended, it falls back to that stream's recorded video.
 */
package com.naver.plug.cafe.api.streaming;

import android.content.Context;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.NullRequest;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class StreamingLoader {
    public static Request<AuthorizeResponse> authorizeRequest() {
        return RequestBuilders.COMMON
                .post("/streaming/authorize", AuthorizeResponse.class);
    }

    public static Request<Responses.AgreementResponse> agreeRequest() {
        return RequestBuilders.COMMON
                .post("/streaming/agree", Responses.AgreementResponse.class);
    }

    public static Request<StreamingKeyResponse> keyRequest() {
        return RequestBuilders.COMMON
                .post("/streaming/key", StreamingKeyResponse.class);
    }

    /**
     * The three values come straight from the streamer's settings, so those settings must be
     * filled in before the stream is created.
     */
    public static Request<StreamingCreateResponse> createStreamingRequest(StreamerSettings settings) {
        Map<String, String> params = new HashMap<>();
        params.put("title", settings.title);
        params.put("streamingId", settings.streamingId);
        params.put("streamKey", settings.streamKey);
        return RequestBuilders.COMMON
                .post("/streamings", params, StreamingCreateResponse.class);
    }

    /**
     * For STREAMING, a failure whose errorCode equals STREAMING_ENDED_ERROR_CODE (11017) triggers
     * one recursive call with VIDEO and the same id, so an ended live stream is shown as its
     * recorded video. The VIDEO branch has no such fallback, so the recursion stops there, and any
     * other failure goes straight to onError. A null type throws NullPointerException at the
     * switch, and a type other than these two matches no case, so neither callback fires.
     */
    public static void loadStreaming(final Context context,
                                     WatchingStreaming.Type type,
                                     final String streamingId,
                                     final StreamingCallback listener) {
        switch (type) {
            case STREAMING:
                // The country code is fixed to "KR" here, so this call always sends a countryCode
                // parameter.
                fetchStreaming(streamingId, "KR")
                        .execute(context, new RequestListener<StreamingResponse>() {
                            @Override
                            public void onSuccess(StreamingResponse response) {
                                // The live response is paired with the requested id, whereas the
                                // video branch builds WatchingStreaming from the response alone.
                                listener.onLoaded(new WatchingStreaming(streamingId, response));
                            }

                            @Override
                            public void onFailure(PlugError error) {
                                if (error.errorCode == StreamingResponse.STREAMING_ENDED_ERROR_CODE) {
                                    loadStreaming(context, WatchingStreaming.Type.VIDEO, streamingId, listener);
                                } else {
                                    listener.onError(error);
                                }
                            }
                        });
                break;
            case VIDEO:
                fetchStreamingVideo(streamingId)
                        .execute(context, new RequestListener<StreamingVideoResponse>() {
                            @Override
                            public void onSuccess(StreamingVideoResponse response) {
                                listener.onLoaded(new WatchingStreaming(response));
                            }

                            @Override
                            public void onFailure(PlugError error) {
                                listener.onError(error);
                            }
                        });
                break;
        }
    }

    /**
     * countryCode becomes a parameter only when it is non-empty; with null or "" the request
     * carries no parameters at all.
     */
    private static Request<StreamingResponse> fetchStreaming(String streamingId, String countryCode) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("countryCode", countryCode);
        }
        String url = "/streamings/" + streamingId;
        return RequestBuilders.COMMON.get(url, params, StreamingResponse.class);
    }

    public static Request<StreamingVideoResponse> fetchStreamingVideo(String streamingVideoId) {
        String url = "/streamingVideos/" + streamingVideoId;
        return RequestBuilders.COMMON.get(url, StreamingVideoResponse.class);
    }

    /**
     * Sends DELETE to the same path that fetchStreamingVideo reads with GET.
     */
    public static Request<Responses.AgreementResponse> deleteStreamingVideo(String streamingVideoId) {
        String url = "/streamingVideos/" + streamingVideoId;
        return RequestBuilders.COMMON.delete(url, Responses.AgreementResponse.class);
    }

    public static Request<Responses.AgreementResponse> endStreaming(String streamingId) {
        String url = "/streamings/" + streamingId + "/end";
        return RequestBuilders.COMMON.put(url, Responses.AgreementResponse.class);
    }

    public static Request<Responses.AgreementResponse> updateStreamingTitle(String streamingId, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        String url = "/streamings/" + streamingId;
        return RequestBuilders.COMMON.put(url, params, Responses.AgreementResponse.class);
    }

    /**
     * isPublish is sent as the text "true" or "false", and the reply carries view and like counts
     * in a StreamingCountResponse.
     */
    public static Request<StreamingCountResponse> uploadStreaming(String streamingId, boolean isPublish, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("isPublish", String.valueOf(isPublish));
        params.put("title", title);
        String url = "/streamings/" + streamingId + "/upload";
        return RequestBuilders.COMMON.put(url, params, StreamingCountResponse.class);
    }

    /**
     * With an empty memberId, the global home is requested and sortBy is sent; with a memberId,
     * the member's home is requested and sortBy is ignored. For example, memberId "" and sortBy 2
     * give /streaming/home with the parameter sortBy=2.
     */
    public static Request<StreamingHomeResponse> fetchStreamingHome(String memberId, int sortBy) {
        Map<String, String> params = new HashMap<>();
        String url;
        if (TextUtils.isEmpty(memberId)) {
            url = "/streaming/home";
            params.put("sortBy", String.valueOf(sortBy));
        } else {
            url = "/members/" + memberId + "/streaming/home";
        }
        return RequestBuilders.COMMON.get(url, params, StreamingHomeResponse.class);
    }

    /**
     * Pages are fixed at 20 items. lastStreamingId acts as the cursor for the next page and is
     * left out only when null, so an empty string is still sent.
     */
    public static Request<StreamingsResponse> fetchStreamings(String memberId, String lastStreamingId) {
        String url = (TextUtils.isEmpty(memberId)) ? "/streamings" : ("/members/" + memberId + "/streamings");
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(20)); // Hard coded count
        if (lastStreamingId != null) {
            params.put("lastStreamingId", lastStreamingId);
        }

        return RequestBuilders.COMMON.get(url, params, StreamingsResponse.class);
    }

    /**
     * Follows the same rules as fetchStreamingHome and fetchStreamings: sortBy goes only with the
     * global list, the page size is fixed at 20, and lastVideoId is sent as a cursor whenever it
     * is non-null.
     */
    public static Request<StreamingVideosResponse> fetchStreamingVideos(String memberId, String lastVideoId, int sortBy) {
        Map<String, String> params = new HashMap<>();
        String url;
        if (TextUtils.isEmpty(memberId)) {
            url = "/streamingVideos";
            params.put("sortBy", String.valueOf(sortBy));
        } else {
            url = "/members/" + memberId + "/streamingVideos";
        }
        params.put("count", String.valueOf(20)); // Hard coded count
        if (lastVideoId != null) {
            params.put("lastVideoId", lastVideoId);
        }

        return RequestBuilders.COMMON.get(url, params, StreamingVideosResponse.class);
    }

    /**
     * data is posted as one parameter named data to the stream's polling path.
     */
    public static Request<StreamingPollingResponse> pollStreaming(String streamingId, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        String url = "/streamings/" + streamingId + "/polling";

        return RequestBuilders.COMMON.post(url, params, StreamingPollingResponse.class);
    }

    /**
     * Goes through PLUG_API_GW instead of COMMON, using its own versioned path under /olive-play.
     */
    public static Request<OlivePlayResponse> checkOliveCountry(String streamingId) {
        String url = "/olive-play/1.0/lives/" + streamingId + "/check-country";
        return RequestBuilders.PLUG_API_GW
                .get(url, OlivePlayResponse.class);
    }

    /**
     * CHATTING needs report.chattingMessage to be set, because its message id is read here; any
     * other request type yields NullRequest.nullRequest() instead of a real request.
     */
    public static Request<StreamingReportTypesResponse> fetchReportTypes(StreamingReportFragment.Report report) {
        switch (report.requestType) {
            case STREAMING: {
                return RequestBuilders.COMMON.get("/streaming/reportTypes", StreamingReportTypesResponse.class);
            }

            case CHATTING: {
                Map<String, String> params = new HashMap<>();
                params.put("streamingMessageId", report.chattingMessage.streamingMessageId);
                return RequestBuilders.COMMON.get("/streaming/message/reportTypes", params, StreamingReportTypesResponse.class);
            }

            default:
                return NullRequest.nullRequest();
        }
    }

    /**
     * reportType is always sent, and reportReason only when it is non-empty. Both branches post to
     * a path built from report.targetId. CHATTING also adds the reported message's id and uses the
     * /message/report path, and any other request type gets NullRequest.nullRequest().
     */
    public static Request<Responses.AgreementResponse> reportStreaming(StreamingReportFragment.Report report, String reportType, String reportReason) {
        Map<String, String> params = new HashMap<>();
        params.put("reportType", reportType);
        if (!TextUtils.isEmpty(reportReason)) {
            params.put("reportReason", reportReason);
        }

        switch (report.requestType) {
            case STREAMING: {
                String url = "/streamings/" + report.targetId + "/report";
                return RequestBuilders.COMMON.post(url, params, Responses.AgreementResponse.class);
            }

            case CHATTING: {
                params.put("streamingMessageId", report.chattingMessage.streamingMessageId);
                String url = "/streamings/" + report.targetId + "/message/report";
                return RequestBuilders.COMMON.post(url, params, Responses.AgreementResponse.class);
            }

            default:
                return NullRequest.nullRequest();
        }
    }

    /**
     * Counts returned by uploadStreaming.
     */
    public static class StreamingCountResponse extends Response {
        public int viewCount;
        public int likeCount;
    }

    /**
     * Both methods are empty defaults, so a caller overrides only the outcomes it cares about;
     * loadStreaming reports success through onLoaded and non-fallback failures through onError.
     */
    public static class StreamingCallback {
        public void onLoaded(WatchingStreaming watchingStreaming) {
        }

        public void onError(PlugError error) {
        }
    }
}
