package com.naver.plug.moot.api.request;

import static com.naver.plug.cafe.api.requests.AgainstCommunityServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.volley.Response.Listener;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.video.VideoUrlRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.video.VideoUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.CommunityServer;

/** MediaRequestSender's calls through MootRequest against the community stand-in server's lounge. */
@RunWith(RobolectricTestRunner.class)
public class MediaRequestSenderTest {

    public static class LoginResponse extends Response {
        public String token;
    }

    private String baseUrl;

    @Before
    public void start() {
        baseUrl = CommunityServer.start();
        Request.setBaseUrl(baseUrl);
        GlinkSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        GlinkSdk.getConfig().setLoungeNo(1);
        Request.setAuthorization(null);
    }

    @After
    public void stop() {
        CommunityServer.stop();
        Request.setBaseUrl(null);
        Request.setAuthorization(null);
    }

    @Test
    public void listsAndSearchPageThroughTheLoungesPosts() {
        Answer<MootResponses.MootBoardPostsResponse> all = new Answer<>();
        MediaRequestSender.requestPosts("/lounges/1/posts", Paging.firstPage().getNextPageParams(), all, all);
        assertEquals(titles(all.get().data), "Anyone up for a team run?, Lighthouse event: pick the next map, "
                + "How to open the harbour gate, Welcome to the lounge");
        assertFalse(all.get().paging.hasNextPage());
        Post first = all.get().data.get(0);
        assertEquals("Wanderer", first.getAuthor().getUserName());
        List<Post.Content.TYPE> types = new ArrayList<>();
        for (Post.Content content : first.getContents()) {
            types.add(content.getContentType());
        }
        assertEquals("[TEXT, MEME, GIPHY, VIDEO, NOT_SUPPORTED]", types.toString());
        assertEquals(baseUrl + "/files/banner_event.png",
                ((Post.MemeContent) first.getContents().get(1)).getContent().getImageUrl());

        Answer<MootResponses.MootBoardPostsResponse> board = new Answer<>();
        MediaRequestSender.requestPosts("/lounges/1/boards/2/posts", null, board, board);
        Post.Content.Poll poll = (Post.Content.Poll) board.get().data.get(0).getContents().get(1).getContent();
        assertEquals(1, poll.getSubjects().get(0).getVoteCount());

        Answer<MootResponses.MootBoardPostsResponse> search = new Answer<>();
        MediaRequestSender.searchPosts("/lounges/1/searchByKeywords", "the", Collections.singletonMap("sort", "1"),
                search, search);
        assertEquals("How to open <b>the</b> harbour gate, Lighthouse event: pick <b>the</b> next map, "
                + "Welcome to <b>the</b> lounge", titles(search.get().data));

        Answer<MootResponses.MootBoardPostsResponse> liked = new Answer<>();
        Paging likes = Paging.firstPage();
        likes.putCustomParams(true, "emotionType", "LIKE");
        MediaRequestSender.send("/users/2/lounges/1/emotionPosts", likes.getNextPageParams(), liked, liked);
        assertEquals("Welcome to the lounge", titles(liked.get().data));
        assertNull("a fresh first page has nothing of another list", Paging.firstPage().getNextPageParams());
    }

    @Test
    public void postCommentsRepliesAndTranslation() {
        Answer<MootResponses.MootBoardPostResponse> post = new Answer<>();
        MediaRequestSender.requestPost(3, post, post);
        Post read = post.get().data;
        assertEquals(3, read.getBoardNo());
        assertEquals("Tips", read.getBoardName());
        Post.Content.Video video = (Post.Content.Video) read.getContents().get(1).getContent();
        assertEquals("lounge-clip", video.getVideoId());
        assertEquals(baseUrl + "/files/video_thumb.png", video.getImageUrl());
        assertEquals(baseUrl + "/files/photo_map.png",
                ((Post.Content.Snippet) read.getContents().get(2).getContent()).getUrl());

        Answer<MootResponses.MootBoardPostCommentsResponse> comments = new Answer<>();
        MediaRequestSender.requestComments(1, 1, 1, null, comments, comments);
        assertEquals("[1, 3]", commentNumbers(comments.get().data));
        assertEquals(1, comments.get().data.get(0).getReplyCount());
        assertFalse(comments.get().paging.hasPreviousPage());

        Answer<MootResponses.MootBoardPostCommentsResponse> thread = new Answer<>();
        MediaRequestSender.requestCommentsFrom(1, 1, 1, 1, null, thread, thread);
        assertEquals("[1, 2]", commentNumbers(thread.get().data));

        Answer<MootResponses.MootTranslateText> text = new Answer<>();
        MediaRequestSender.translateText(comments.get().data.get(0).getText(), text, text);
        assertEquals("hello all the world", text.get().data);
        Answer<MootResponses.MootTranslatePost> translated = new Answer<>();
        MediaRequestSender.translatePost(1, translated, translated);
        assertEquals("welcome all the world", translated.get().data.getContents().get(0).getContent());
    }

    @Test
    public void loungeUserMediaAndVideoSources() {
        Answer<MootResponses.MootLoungeResponse> lounge = new Answer<>();
        MediaRequestSender.requestLounge(1, lounge, lounge);
        assertEquals("Security Lounge", lounge.get().data.loungeName);
        assertEquals(baseUrl + "/files/cafe_icon.png", lounge.get().data.iconUrl);

        Answer<MootResponses.MootLoungeUserResponse> user = new Answer<>();
        MediaRequestSender.requestLoungeUser(2, user, user);
        assertEquals("Wanderer", user.get().data.currentUserName);
        assertEquals(2, user.get().data.postCount);
        assertEquals(2, user.get().data.commentPostCount);
        assertEquals(1, user.get().data.likePostCount);

        Answer<MootResponses.MootMediaResponse> photos = new Answer<>();
        MediaRequestSender.requestMediaList(1, "/photos", photos, photos);
        assertEquals(3, photos.get().data.size());
        assertTrue(photos.get().data.get(0).isPhotoItem());
        assertEquals(2, photos.get().data.get(0).postImage.postNo);
        Answer<MootResponses.MootMediaResponse> videos = new Answer<>();
        MediaRequestSender.requestMediaList(1, "/videos", videos, videos);
        assertEquals("lounge-clip-new", videos.get().data.get(0).postVideo.content.videoId);

        Paging second = Paging.firstPage();
        second.putCustomParams(true, "mediaNo", "1");
        Answer<MootResponses.MootMediaResponse> page = new Answer<>();
        MediaRequestSender.requestMediaPage(1, "/photos", second, page, page);
        assertEquals(photos.get().data.subList(1, 3), page.get().data);

        Answer<MootResponses.MootVideoPlayKeyResponse> key = new Answer<>();
        MediaRequestSender.requestVideoPlayKey("lounge-clip", key, key);
        final VideoUrl[] sources = new VideoUrl[1];
        VideoUrlRequest.create("lounge-clip", key.get().data.getKey()).execute(GlinkSdk.getContext(),
                new RequestListener<VideoUrl>() {
                    @Override
                    public void onSuccess(VideoUrl response) {
                        sources[0] = response;
                    }
                });
        waitFor(() -> sources[0] != null);
        VideoUrl.Video.Info info = sources[0].getVideos().getList().get(0);
        assertTrue(info.getEncodingOption().isEncodingComplete());
        assertEquals(baseUrl + "/files/clip.mp4", info.getSource());
    }

    @Test
    public void signedInWritesChangeWhatLaterReadsReturn() {
        signIn("visitor");
        Post post = new Post();
        post.setTitle("Lost key");
        post.getContents().add(new Post.TextContent("Has anyone seen the blue key?"));
        Answer<MootResponses.MootPostingResult> written = new Answer<>();
        MediaRequestSender.writePost(1, 4, post, written, written);
        long postNo = written.get().data.getPostKey().getPostNo();
        assertEquals(5, postNo);

        Answer<MootResponses.MootBoardPostsResponse> board = new Answer<>();
        MediaRequestSender.requestPosts("/lounges/1/boards/4/posts", null, board, board);
        assertEquals("Lost key, Anyone up for a team run?", titles(board.get().data));

        post.setTitle("Found the key");
        Answer<MootResponses.MootPostingResult> edited = new Answer<>();
        MediaRequestSender.editPost(1, 4, postNo, post, edited, edited);
        edited.get();
        Answer<MootResponses.NullResponse> like = new Answer<>();
        MediaRequestSender.setLike(true, 1, 4, (int) postNo, like, like);
        like.get();
        Answer<MootResponses.NullResponse> read = new Answer<>();
        MediaRequestSender.markAsRead(1, 4, (int) postNo, read, read);
        read.get();
        Post changed = boardPost(4, (int) postNo);
        assertEquals("Found the key", changed.getTitle());
        assertEquals(Post.Viewer.EMOTION.LIKE, changed.getViewer().getEmotion());
        assertEquals(1, changed.getLikeCount());
        assertEquals(1, changed.getReadCount());

        Answer<MootResponses.NullResponse> vote = new Answer<>();
        MediaRequestSender.vote(false, 1, 2, 2, 1, 2, vote, vote);
        vote.get();
        Answer<MootResponses.NullResponse> unvote = new Answer<>();
        MediaRequestSender.vote(true, 1, 2, 2, 1, 1, unvote, unvote);
        unvote.get();
        Answer<MootResponses.NullResponse> poll = new Answer<>();
        MediaRequestSender.updatePoll(1, 2, 2, 1, poll, poll);
        poll.get();
        List<Post.Content.Poll.Subject> subjects =
                ((Post.Content.Poll) boardPost(2, 2).getContents().get(1).getContent()).getSubjects();
        assertEquals(0, subjects.get(0).getVoteCount());
        assertEquals(1, subjects.get(1).getVoteCount());
        assertTrue(subjects.get(1).isVoted());

        Answer<MootResponses.MootCommentResponse> reply = new Answer<>();
        MediaRequestSender.writeComment(1, 1, 1, "Me too.", 2, reply, reply);
        long replyNo = reply.get().data.commentNo;
        Answer<MootResponses.MootCommentResponse> edit = new Answer<>();
        MediaRequestSender.editComment(1, 1, 1, replyNo, "Me too, thanks.", edit, edit);
        edit.get();
        Answer<MootResponses.MootBoardPostCommentsResponse> thread = new Answer<>();
        MediaRequestSender.requestCommentsFrom(1, 1, 1, 1, null, thread, thread);
        Comment mine = thread.get().data.get(2);
        assertEquals("Me too, thanks.", mine.getText());
        assertTrue(mine.isMine());

        Answer<MootResponses.NullResponse> reportComment = new Answer<>();
        MediaRequestSender.reportComment(1, 1, 1, 1, reportComment, reportComment);
        reportComment.get();
        Answer<MootResponses.NullResponse> reportPost = new Answer<>();
        MediaRequestSender.reportPost(1, 1, 1, reportPost, reportPost);
        reportPost.get();

        Answer<MootResponses.NullResponse> deleteComment = new Answer<>();
        MediaRequestSender.deleteComment(1, 1, 1, replyNo, deleteComment, deleteComment);
        deleteComment.get();
        Answer<MootResponses.NullResponse> deletePost = new Answer<>();
        MediaRequestSender.deletePost(1, 4, postNo, deletePost, deletePost);
        deletePost.get();
        Answer<MootResponses.MootBoardPostCommentsResponse> after = new Answer<>();
        MediaRequestSender.requestCommentsFrom(1, 1, 1, 1, null, after, after);
        assertTrue(after.get().data.get(2).isUserDeletion());
        Answer<MootResponses.MootBoardPostResponse> gone = new Answer<>();
        MediaRequestSender.requestBoardPost(1, 4, (int) postNo, gone, gone);
        assertEquals(404, gone.error().errorCode);

        Answer<MootResponses.MootPhotoUploadKeyResponse> uploadKey = new Answer<>();
        MediaRequestSender.requestPhotoUploadKey(uploadKey, uploadKey);
        assertTrue(uploadKey.get().data.uploadUrl.startsWith(baseUrl + "/upload/"));
        Answer<MootResponses.NullResponse> logout = new Answer<>();
        MediaRequestSender.sendRequest(logout, logout);
        logout.get();
        Answer<MootResponses.MootPhotoUploadKeyResponse> afterLogout = new Answer<>();
        MediaRequestSender.requestPhotoUploadKey(afterLogout, afterLogout);
        assertTrue(afterLogout.error().isLoginError());
    }

    @Test
    public void commentsPageBackToOlderOnes() {
        signIn("keeper");
        for (int i = 1; i <= 11; i++) {
            Answer<MootResponses.MootCommentResponse> comment = new Answer<>();
            MediaRequestSender.writeComment(1, 3, 3, "comment " + i, -1, comment, comment);
            comment.get();
        }
        Answer<MootResponses.MootBoardPostCommentsResponse> latest = new Answer<>();
        MediaRequestSender.requestComments(1, 3, 3, null, latest, latest);
        assertEquals(10, latest.get().data.size());
        assertEquals("comment 2", latest.get().data.get(0).getText());
        assertTrue(latest.get().paging.hasPreviousPage());

        Answer<MootResponses.MootBoardPostCommentsResponse> older = new Answer<>();
        MediaRequestSender.requestComments(1, 3, 3, latest.get().paging.getPreviousPageParams(), older, older);
        assertEquals(1, older.get().data.size());
        assertEquals("comment 1", older.get().data.get(0).getText());
        assertFalse(older.get().paging.hasPreviousPage());
    }

    @Test
    public void errorRepliesReachTheErrorListener() {
        Answer<MootResponses.NullResponse> like = new Answer<>();
        MediaRequestSender.setLike(true, 1, 1, 1, like, like);
        assertTrue(like.error().isLoginError());

        Answer<MootResponses.MootBoardPostResponse> missing = new Answer<>();
        MediaRequestSender.requestPost(99, missing, missing);
        assertEquals("The post was deleted or does not exist.", missing.error().errorMessage);

        signIn("visitor");
        Answer<MootResponses.NullResponse> delete = new Answer<>();
        MediaRequestSender.deletePost(1, 1, 1, delete, delete);
        assertEquals("Only the writer can do this.", delete.error().errorMessage);

        Post withLocalPhoto = new Post();
        withLocalPhoto.setTitle("Photo");
        withLocalPhoto.getContents().add(new Post.PhotoContent(new Post.Content.Photo("/sdcard/photo.png")));
        Answer<MootResponses.MootPostingResult> write = new Answer<>();
        MediaRequestSender.writePost(1, 4, withLocalPhoto, write, write);
        assertEquals(400, write.error().errorCode);

        final PlugError[] videoError = new PlugError[1];
        VideoUrlRequest.create("lounge-clip", "not-a-key").execute(GlinkSdk.getContext(),
                new RequestListener<VideoUrl>() {
                    @Override
                    public void onSuccess(VideoUrl response) {
                        fail("no sources without a play key");
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        videoError[0] = error;
                    }
                });
        waitFor(() -> videoError[0] != null);
        assertEquals(403, videoError[0].errorCode);
    }

    private Post boardPost(int boardNo, int postNo) {
        Answer<MootResponses.MootBoardPostResponse> post = new Answer<>();
        MediaRequestSender.requestBoardPost(1, boardNo, postNo, post, post);
        return post.get().data;
    }

    private void signIn(String memberId) {
        final LoginResponse[] login = new LoginResponse[1];
        new Request<>(Request.POST, "/login", Collections.singletonMap("memberId", memberId), LoginResponse.class)
                .execute(GlinkSdk.getContext(), new RequestListener<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        login[0] = response;
                    }
                });
        waitFor(() -> login[0] != null);
        Request.setAuthorization(login[0].token);
    }

    private static String titles(List<Post> posts) {
        List<String> titles = new ArrayList<>();
        for (Post post : posts) {
            titles.add(post.getTitle());
        }
        return String.join(", ", titles);
    }

    private static String commentNumbers(List<Comment> comments) {
        List<Long> numbers = new ArrayList<>();
        for (Comment comment : comments) {
            numbers.add(comment.getCommentNo());
        }
        return numbers.toString();
    }

    /** The answer of one request: its response or its error, waited for on the main thread. */
    private static final class Answer<T> implements Listener<T>, MootRequestListener {
        private T response;
        private PlugError error;
        private boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(PlugError error) {
            this.error = error;
            done = true;
        }

        T get() {
            waitFor(() -> done);
            assertNull(String.valueOf(error), error);
            assertNotNull(response);
            return response;
        }

        PlugError error() {
            waitFor(() -> done);
            assertNull("an error expected", response);
            return error;
        }
    }
}
