package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingPollingRequestBuilder;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.api.streaming.StreamingReportTypesResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.api.video.LikeResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The streaming requests (StreamingLoader, StreamingApi, StreamingRequestFactory) against the server. */
public class StreamingRequestsTest extends AgainstCommunityServer {

    /** The broadcast requests in the order the streamer's flow sends them; returns the settings. */
    private StreamerSettings broadcast(String title) {
        StreamerSettings settings = new StreamerSettings(success(StreamingLoader.authorizeRequest()));
        StreamingKeyResponse key = success(StreamingLoader.keyRequest());
        settings.title = title;
        settings.streamingId = key.streamingId;
        settings.streamKey = key.streamKey;
        settings.liveId = success(StreamingLoader.createStreamingRequest(settings)).liveId;
        return settings;
    }

    private static List<String> ids(StreamingVideosResponse page) {
        List<String> ids = new ArrayList<>();
        for (StreamingVideosResponse.StreamingVideo video : page.streamingVideos) {
            ids.add(video.streamingId);
        }
        return ids;
    }

    @Test
    public void homeSortsVideosAndPagesLivesAndVideosByCursor() {
        StreamingHomeResponse home = success(StreamingLoader.fetchStreamingHome(null, 0));
        assertEquals(2, home.live.metadata.totalCount);
        assertTrue(home.live.metadata.last);
        assertEquals("[s92, s91, s90]", ids(home.vod).subList(0, 3).toString());
        assertEquals("keeper", home.popularStreamer.streamers.get(0).streamerId);
        assertTrue(home.popularStreamer.streamers.get(0).live);
        assertEquals("[s90, s18, s17]", ids(success(StreamingLoader.fetchStreamingHome(null, 1)).vod).subList(0, 3).toString());

        signIn("visitor");
        for (int i = 0; i < 21; i++) {
            broadcast("run " + i);
        }
        StreamingsResponse firstLive = success(StreamingLoader.fetchStreamingHome(null, 0)).live;
        assertEquals(23, firstLive.metadata.totalCount);
        assertEquals(20, firstLive.streamings.size());
        assertFalse(firstLive.metadata.last);
        StreamingsResponse nextLive = success(StreamingLoader.fetchStreamings(null, firstLive.metadata.lastStreamingId));
        assertEquals(3, nextLive.streamings.size());
        assertTrue(nextLive.metadata.last);
        assertEquals(22, success(StreamingLoader.fetchStreamingHome("visitor", 0)).live.metadata.totalCount);

        StreamingVideosResponse firstVideos = success(StreamingLoader.fetchStreamingHome(null, 1)).vod;
        assertEquals(21, firstVideos.metadata.totalCount);
        assertEquals(20, firstVideos.streamingVideos.size());
        assertFalse(firstVideos.metadata.last);
        StreamingVideosResponse nextVideos = success(StreamingLoader.fetchStreamingVideos(null, firstVideos.metadata.lastStreamingId, 1));
        assertEquals("[s92]", ids(nextVideos).toString());
        assertTrue(nextVideos.metadata.last);
    }

    /** What loadStreaming handed to its callback. */
    private Object load(WatchingStreaming.Type type, String id) {
        final Object[] result = new Object[1];
        StreamingLoader.loadStreaming(context, type, id, new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming watchingStreaming) {
                result[0] = watchingStreaming;
            }

            @Override
            public void onError(PlugError error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void anEndedLiveIsLoadedAsItsRecordedVideo() {
        WatchingStreaming live = (WatchingStreaming) load(WatchingStreaming.Type.STREAMING, "s101");
        assertTrue(live.isStreaming());
        assertEquals("live-s101", live.liveId);
        assertEquals(1, live.qualities.size());

        WatchingStreaming recorded = (WatchingStreaming) load(WatchingStreaming.Type.STREAMING, "s90");
        assertTrue(recorded.isVideo());
        assertEquals("s90", recorded.streamingId);
        assertEquals(754000, recorded.durationMillis);
        assertTrue(recorded.encoded);

        assertEquals(404, ((PlugError) load(WatchingStreaming.Type.STREAMING, "s404")).errorCode);
        assertTrue(((WatchingStreaming) load(WatchingStreaming.Type.VIDEO, "s92")).qualities.isEmpty());
    }

    @Test
    public void pollingFollowsTheLiveUntilItsRecordingIsPublished() {
        signIn("keeper");
        AuthorizeResponse authorize = success(StreamingLoader.authorizeRequest());
        assertTrue(authorize.authority);
        assertFalse(authorize.agree);
        success(StreamingLoader.agreeRequest());
        assertTrue(success(StreamingLoader.authorizeRequest()).agree);

        StreamerSettings settings = broadcast("Evening raid");
        load(WatchingStreaming.Type.STREAMING, settings.streamingId);
        String data = StreamingPollingRequestBuilder.create().liveId(settings.liveId).build();
        StreamingPollingResponse polled = success(StreamingLoader.pollStreaming(settings.streamingId, data));
        assertEquals(StreamingStatus.LIVE, polled.streamingStatus.status());
        assertEquals(1, polled.count.cv);

        success(StreamingLoader.updateStreamingTitle(settings.streamingId, "Evening raid, part 1"));
        success(StreamingLoader.endStreaming(settings.streamingId));
        assertEquals(StreamingStatus.STOP, success(StreamingLoader.pollStreaming(settings.streamingId, data)).streamingStatus.status());
        assertEquals(1, success(StreamingLoader.uploadStreaming(settings.streamingId, true, "Evening raid")).viewCount);
        WatchingStreaming video = (WatchingStreaming) load(WatchingStreaming.Type.STREAMING, settings.streamingId);
        assertEquals("Evening raid", video.title);

        success(StreamingLoader.deleteStreamingVideo(settings.streamingId));
        assertEquals(404, ((PlugError) load(WatchingStreaming.Type.VIDEO, settings.streamingId)).errorCode);
    }

    @Test
    public void broadcastingNeedsASignedInMemberAndItsOwnKey() {
        assertEquals(PlugError.LOGIN_REQUIRED, failure(StreamingLoader.keyRequest()).errorCode);
        signIn("visitor");
        StreamerSettings settings = new StreamerSettings(success(StreamingLoader.authorizeRequest()));
        settings.streamingId = success(StreamingLoader.keyRequest()).streamingId;
        settings.streamKey = "guessed";
        assertEquals(400, failure(StreamingLoader.createStreamingRequest(settings)).errorCode);
        assertEquals(403, failure(StreamingLoader.endStreaming("s101")).errorCode);
    }

    @Test
    public void chatPagesGoBackInTimeAndOnlyTheWriterDeletes() {
        signIn("visitor");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            ChattingMessage message = success(StreamingApi.postChattingMessage("s101", ChattingMessage.MessageType.TEXT, "hi " + i));
            assertTrue(message.own);
            sent.add(message.streamingMessageId);
        }
        StreamingApi.ChattingMessagesResponse newest = success(StreamingApi.getChattingMessages("s101", null));
        assertEquals(20, newest.messages.size());
        assertEquals("hi 21", newest.messages.get(0).contents);
        StreamingApi.ChattingMessagesResponse older = success(StreamingApi.getChattingMessages("s101", newest.metaData.lastTimeStamp));
        assertNull(older.metaData);
        assertEquals("[hi 1, hi 0, Welcome, we start in a minute., Hello from the harbour!]", contents(older));

        String keepersMessage = older.messages.get(2).streamingMessageId;
        assertEquals(403, failure(StreamingApi.deleteChattingMessage("s101", keepersMessage)).errorCode);
        success(StreamingApi.deleteChattingMessage("s101", sent.get(21)));
        assertTrue(success(StreamingApi.getChattingMessages("s101", null)).messages.get(0).deleted);
    }

    private static String contents(StreamingApi.ChattingMessagesResponse page) {
        List<String> contents = new ArrayList<>();
        for (ChattingMessage message : page.messages) {
            contents.add(message.contents);
        }
        return contents.toString();
    }

    @Test
    public void likesToggleAndReportsNeedATypeList() {
        assertEquals(PlugError.LOGIN_REQUIRED, failure(StreamingLoader.reportStreaming(
                StreamingReportFragment.Report.createStreamingReport("s101"), "SPAM", null)).errorCode);
        signIn("visitor");
        Outcome<LikeResponse> liked = new Outcome<>();
        StreamingRequestFactory.toggleLike(context, "s101", listener(liked));
        waitFor(() -> liked.finished);
        assertEquals(10, liked.response.count);
        assertTrue(liked.response.isReacted);
        StreamingRequestFactory.toggleLike(context, "s101", listener(liked));
        waitFor(() -> liked.response.count == 9);
        assertFalse(liked.response.isReacted);

        StreamingReportFragment.Report report = StreamingReportFragment.Report.createStreamingReport("s101");
        StreamingReportTypesResponse types = success(StreamingLoader.fetchReportTypes(report));
        assertTrue(types.reportTypes.get(2).reason);
        success(StreamingLoader.reportStreaming(report, types.reportTypes.get(2).code, "rude"));

        ChattingMessage message = success(StreamingApi.getChattingMessages("s101", null)).messages.get(1);
        StreamingReportFragment.Report chatReport = StreamingReportFragment.Report.createChattingReport("s101", message);
        assertEquals("vi***", success(StreamingLoader.fetchReportTypes(chatReport)).maskedUserId);
        success(StreamingLoader.reportStreaming(chatReport, "ABUSE", null));

        assertEquals(StreamingStatus.VIDEO.code, success(StreamingRequestFactory.requestVideo("s90")).getMode());
    }
}
