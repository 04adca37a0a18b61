/*
 * Stand-in for the community server's lounge (moot) API, the part of CommunityServer that answers
 * com.naver.plug.moot's MediaRequestSender, VideoUrlRequest and the lounge requests of the cafe's
 * ApiRequests. Its data is in memory, seeded from server/lounge.json (a lounge, its boards, posts of
 * each content type with comments and replies, a poll, photos and videos, users); a write, vote,
 * like or delete changes what later reads return. Members sign in through the community's
 * POST /login; a signed-in member becomes a lounge user the first time the lounge sees them.
 *
 * Replies carry their result in "data" and, for lists, "paging" ({"next": params, "previous": params},
 * each left out when there is no such page).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import static server.CommunityServer.ERROR_BAD_REQUEST;
import static server.CommunityServer.ERROR_FORBIDDEN;
import static server.CommunityServer.ERROR_LOGIN_REQUIRED;
import static server.CommunityServer.ERROR_NOT_FOUND;
import static server.CommunityServer.datePast;
import static server.CommunityServer.num;
import static server.CommunityServer.str;

final class LoungeServer {

    private static final int POST_PAGE_SIZE = 10;
    private static final int COMMENT_PAGE_SIZE = 10;
    private static final int MEDIA_PAGE_SIZE = 12;

    /** Registers a route on the server. */
    interface Routes {
        void route(String method, String pattern, CommunityServer.Handler handler);
    }

    private final String baseUrl;
    private final Function<String, JsonObject> findMember;
    private final BiConsumer<String, byte[]> storeFile;
    private final JsonObject data;
    private final JsonArray lounges;
    private final JsonArray boards;
    private final JsonArray users;
    private final JsonArray posts;
    private final JsonArray videos;
    private final Map<String, String> playKeys = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    LoungeServer(Routes routes, String baseUrl, JsonObject data, Function<String, JsonObject> findMember,
            BiConsumer<String, byte[]> storeFile) {
        this.baseUrl = baseUrl;
        this.findMember = findMember;
        this.storeFile = storeFile;
        this.data = data;
        lounges = data.getAsJsonArray("lounges");
        boards = data.getAsJsonArray("boards");
        users = data.getAsJsonArray("users");
        posts = data.getAsJsonArray("posts");
        videos = data.getAsJsonArray("videos");
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            datePast(post);
            for (JsonElement content : post.getAsJsonArray("contents")) {
                seedFiles(content.getAsJsonObject().get("content"));
            }
            for (JsonElement comment : post.getAsJsonArray("comments")) {
                datePast(comment.getAsJsonObject());
            }
        }
        for (JsonElement user : users) {
            seedFiles(user);
        }
        register(routes);
    }

    private void register(Routes routes) {
        routes.route("GET", "/lounges", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : lounges) {
                JsonObject lounge = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("loungeNo", num(lounge, "loungeNo"));
                item.addProperty("regionName", str(lounge, "regionName"));
                item.addProperty("langCode", str(lounge, "langCode"));
                item.addProperty("coverUrl", fileUrl(str(lounge, "cover")));
                list.add(item);
            }
            return reply(list);
        });
        routes.route("GET", "/lounges/{l}", call -> {
            JsonObject lounge = lounge(call);
            JsonObject info = new JsonObject();
            info.addProperty("loungeName", str(lounge, "loungeName"));
            info.addProperty("loungeDescription", str(lounge, "loungeDescription"));
            info.addProperty("iconUrl", fileUrl(str(lounge, "icon")));
            info.addProperty("coverUrl", fileUrl(str(lounge, "cover")));
            info.addProperty("shareUrl", baseUrl + "/lounges/" + num(lounge, "loungeNo"));
            return reply(info);
        });
        routes.route("GET", "/lounges/{l}/communityInfo", this::communityInfo);
        routes.route("GET", "/lounges/{l}/banners", call -> {
            JsonObject banners = lounge(call).getAsJsonObject("banners").deepCopy();
            for (String list : new String[] {"mains", "banners"}) {
                for (JsonElement banner : banners.getAsJsonArray(list)) {
                    JsonObject item = banner.getAsJsonObject();
                    item.addProperty("imageUrl", fileUrl(str(item, "image")));
                    item.remove("image");
                }
            }
            return reply(banners);
        });
        routes.route("GET", "/lounges/{l}/posts", call -> postPage(call, postsOf(lounge(call), 0)));
        routes.route("GET", "/lounges/{l}/boards/{b}/posts", call -> postPage(call, postsOf(lounge(call), board(call))));
        routes.route("GET", "/lounges/{l}/searchByKeywords", this::search);
        routes.route("GET", "/users/{u}/lounges/{l}/posts", call -> postPage(call, userPosts(call, "posts")));
        routes.route("GET", "/users/{u}/lounges/{l}/emotionPosts", call -> postPage(call, userPosts(call, "emotionPosts")));
        routes.route("GET", "/users/{u}/lounges/{l}/commentPosts", call -> postPage(call, userPosts(call, "commentPosts")));
        routes.route("GET", "/lounges/{l}/posts/{p}", call -> reply(postJson(post(call, false), call)));
        routes.route("GET", "/lounges/{l}/boards/{b}/posts/{p}", call -> reply(postJson(post(call, true), call)));
        routes.route("POST", "/lounges/{l}/boards/{b}/posts", call -> writePost(call, null));
        routes.route("PUT", "/lounges/{l}/boards/{b}/posts/{p}", call -> writePost(call, post(call, true)));
        routes.route("DELETE", "/lounges/{l}/boards/{b}/posts/{p}", call -> {
            JsonObject post = post(call, true);
            requireAuthor(call, post);
            posts.remove(post);
            return reply(null);
        });
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/read", call -> {
            JsonObject post = post(call, true);
            post.addProperty("readCount", num(post, "readCount") + 1);
            return reply(null);
        });
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/report", call -> {
            reports.add(requireUser(call) + " post " + num(post(call, true), "postNo"));
            return reply(null);
        });
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/emotions", call -> like(call, true));
        routes.route("DELETE", "/lounges/{l}/boards/{b}/posts/{p}/emotions", call -> like(call, false));
        routes.route("GET", "/lounges/{l}/boards/{b}/posts/{p}/polls/{poll}", call ->
                reply(pollJson(poll(call), userNo(call))));
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/polls/{poll}/subjects/{s}/votes", call -> vote(call, true));
        routes.route("DELETE", "/lounges/{l}/boards/{b}/posts/{p}/polls/{poll}/subjects/{s}/votes", call -> vote(call, false));
        routes.route("GET", "/lounges/{l}/boards/{b}/posts/{p}/comments", this::comments);
        routes.route("GET", "/lounges/{l}/boards/{b}/posts/{p}/comments/{c}/replies", call -> {
            JsonObject post = post(call, true);
            JsonObject parent = comment(post, call.intPath("c"));
            List<JsonObject> thread = new ArrayList<>();
            thread.add(parent);
            thread.addAll(replies(post, num(parent, "commentNo")));
            return commentPage(post, thread, call, null);
        });
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/comments", this::writeComment);
        routes.route("PUT", "/lounges/{l}/boards/{b}/posts/{p}/comments/{c}", call -> {
            JsonObject post = post(call, true);
            JsonObject comment = comment(post, call.intPath("c"));
            requireAuthor(call, comment);
            comment.addProperty("text", text(call));
            return commentResult(comment);
        });
        routes.route("DELETE", "/lounges/{l}/boards/{b}/posts/{p}/comments/{c}", call -> {
            JsonObject post = post(call, true);
            JsonObject comment = comment(post, call.intPath("c"));
            requireAuthor(call, comment);
            comment.addProperty("userDeletion", true);
            comment.addProperty("text", "");
            return reply(null);
        });
        routes.route("POST", "/lounges/{l}/boards/{b}/posts/{p}/comments/{c}/report", call -> {
            JsonObject post = post(call, true);
            reports.add(requireUser(call) + " comment " + num(comment(post, call.intPath("c")), "commentNo"));
            return reply(null);
        });
        routes.route("GET", "/lounges/{l}/posts/{p}/translation", call -> {
            JsonObject post = postJson(post(call, false), call);
            post.addProperty("title", translate(str(post, "title")));
            for (JsonElement element : post.getAsJsonArray("contents")) {
                JsonObject content = element.getAsJsonObject();
                if ("TEXT".equals(str(content, "type"))) {
                    content.addProperty("content", translate(str(content, "content")));
                }
            }
            return reply(post);
        });
        routes.route("POST", "/translation", call -> {
            String text = call.param("text", "");
            if (text.isEmpty()) {
                throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "nothing to translate");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("data", translate(text));
            return reply;
        });
        routes.route("GET", "/lounges/{l}/users/{u}", call -> {
            lounge(call);
            userNo(call); // a member who just signed in is a lounge user too (their own profile)
            return reply(userJson(user(call.intPath("u"))));
        });
        routes.route("GET", "/lounges/{l}/photos", call -> mediaPage(call, "PHOTO"));
        routes.route("GET", "/lounges/{l}/videos", call -> mediaPage(call, "VIDEO"));
        routes.route("GET", "/lounges/{l}/photoUploadKey", call -> {
            requireUser(call);
            String key = UUID.randomUUID().toString().replace("-", "");
            JsonObject upload = new JsonObject();
            upload.addProperty("uploadUrl", baseUrl + "/upload/" + key);
            upload.addProperty("key", key);
            return reply(upload);
        });
        routes.route("GET", "/videos/{v}/playKey", call -> {
            String videoId = str(video(call.path.get("v")), "videoId");
            String key = UUID.randomUUID().toString().replace("-", "");
            playKeys.put(key, videoId);
            JsonObject playKey = new JsonObject();
            playKey.addProperty("key", key);
            return reply(playKey);
        });
        // the upload library (S.O.S stand-in): a video file for a lounge user; its id is the answer
        routes.route("POST", "/sos/videos", call -> {
            if (call.files.isEmpty() || call.param("serviceUserId", "").isEmpty()) {
                throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "no video or no user in the upload");
            }
            String videoId = "sos-" + UUID.randomUUID().toString().replace("-", "");
            storeFile.accept(videoId + ".mp4", call.files.values().iterator().next());
            JsonObject video = new JsonObject();
            video.addProperty("videoId", videoId);
            video.addProperty("file", videoId + ".mp4");
            video.addProperty("thumb", "video_thumb.png");
            video.addProperty("encodingComplete", true);
            videos.add(video);
            JsonObject uploaded = new JsonObject();
            uploaded.addProperty("videoId", videoId);
            return reply(uploaded);
        });
        // VideoUrlRequest: the sources of a video, for a key that playKey gave for it
        routes.route("GET", "/videos/{v}/urls", call -> {
            JsonObject video = video(call.path.get("v"));
            if (!str(video, "videoId").equals(playKeys.get(call.param("key", "")))) {
                throw new CommunityServer.Failure(403, ERROR_FORBIDDEN, "The play key is not valid for this video.");
            }
            JsonObject option = new JsonObject();
            option.addProperty("name", "720P");
            option.addProperty("encodingComplete", video.get("encodingComplete").getAsBoolean());
            JsonObject info = new JsonObject();
            info.add("encodingOption", option);
            info.addProperty("source", video.get("encodingComplete").getAsBoolean() ? fileUrl(str(video, "file")) : null);
            info.addProperty("default", true);
            JsonArray list = new JsonArray();
            list.add(info);
            JsonObject sources = new JsonObject();
            sources.add("list", list);
            JsonObject reply = new JsonObject();
            reply.add("videos", sources);
            return reply;
        });
    }

    // ------------------------------------------------------------------------------------------
    // handlers

    private Object communityInfo(CommunityServer.Call call) {
        JsonObject lounge = lounge(call);
        JsonObject boardInfo = new JsonObject();
        JsonObject news = new JsonObject();
        long day = 24L * 60 * 60 * 1000;
        for (String kind : new String[] {"notice", "event", "tip"}) {
            int boardNo = num(lounge, kind + "BoardNo");
            boardInfo.addProperty(kind + "BoardNo", boardNo);
            long latest = 0;
            for (JsonObject post : postsOf(lounge, boardNo)) {
                latest = Math.max(latest, post.get("writeDate").getAsLong());
            }
            if (!kind.equals("tip")) {
                String name = "hasNew" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Post";
                news.addProperty(name, latest > System.currentTimeMillis() - day);
            }
        }
        JsonObject detail = new JsonObject();
        detail.add("boardInfo", boardInfo);
        detail.add("news", news);
        JsonArray list = new JsonArray();
        for (JsonElement board : boards) {
            if (num(board.getAsJsonObject(), "loungeNo") == num(lounge, "loungeNo")) {
                list.add(board);
            }
        }
        JsonObject info = new JsonObject();
        info.add("loungeDetail", detail);
        info.add("boards", list);
        return reply(info);
    }

    /** Posts whose title or text has the keyword; sort 1 ranks by how often it occurs. */
    private Object search(CommunityServer.Call call) {
        String keyword = call.param("keyword", "").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "no keyword");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : postsOf(lounge(call), call.intParam("boardNo", 0))) {
            if (occurrences(post, keyword) > 0) {
                found.add(post);
            }
        }
        if (call.intParam("sort", 0) == 1) {
            found.sort((a, b) -> occurrences(b, keyword) - occurrences(a, keyword));
        }
        JsonObject reply = postPage(call, found);
        for (JsonElement element : reply.getAsJsonArray("data")) {
            JsonObject post = element.getAsJsonObject();
            post.addProperty("title", highlight(str(post, "title"), keyword));
        }
        return reply;
    }

    /** A page of posts after the "postNo" cursor, in the given order. */
    private JsonObject postPage(CommunityServer.Call call, List<JsonObject> found) {
        int after = call.intParam("postNo", 0);
        int from = 0;
        if (after > 0) {
            while (from < found.size() && num(found.get(from), "postNo") != after) {
                from++;
            }
            from++;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && i < from + POST_PAGE_SIZE; i++) {
            list.add(postJson(found.get(i), call));
        }
        JsonObject paging = new JsonObject();
        if (from + POST_PAGE_SIZE < found.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("postNo", String.valueOf(num(found.get(from + POST_PAGE_SIZE - 1), "postNo")));
            paging.add("next", next);
        }
        JsonObject reply = reply(list);
        reply.add("paging", paging);
        return reply;
    }

    private List<JsonObject> userPosts(CommunityServer.Call call, String kind) {
        int userNo = call.intPath("u");
        user(userNo);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : postsOf(lounge(call), 0)) {
            boolean match;
            if (kind.equals("posts")) {
                match = num(post, "userNo") == userNo;
            } else if (kind.equals("emotionPosts")) {
                match = contains(post.getAsJsonArray("likes"), userNo);
            } else {
                match = false;
                for (JsonElement comment : post.getAsJsonArray("comments")) {
                    JsonObject item = comment.getAsJsonObject();
                    match |= num(item, "userNo") == userNo && !item.has("userDeletion");
                }
            }
            if (match) {
                found.add(post);
            }
        }
        return found;
    }

    private Object writePost(CommunityServer.Call call, JsonObject post) {
        int userNo = requireUser(call);
        JsonObject lounge = lounge(call);
        int boardNo = board(call);
        String title = call.param("title", "").trim();
        JsonArray contents = call.params.containsKey("contents")
                ? JsonParser.parseString(call.params.get("contents")).getAsJsonArray() : new JsonArray();
        if (title.isEmpty() || contents.size() == 0) {
            throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "A post needs a title and contents.");
        }
        for (JsonElement element : contents) {
            JsonObject content = element.getAsJsonObject();
            String type = str(content, "type");
            if (type.equals("PHOTO") || type.equals("MEME") || type.equals("GIPHY")) {
                String url = str(content.getAsJsonObject("content"), "imageUrl");
                if (!url.startsWith(baseUrl + "/")) {
                    throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "The photo was not uploaded: " + url);
                }
            }
        }
        if (post == null) {
            int postNo = 0;
            for (JsonElement element : posts) {
                postNo = Math.max(postNo, num(element.getAsJsonObject(), "postNo"));
            }
            post = new JsonObject();
            post.addProperty("postNo", postNo + 1);
            post.addProperty("loungeNo", num(lounge, "loungeNo"));
            post.addProperty("userNo", userNo);
            post.addProperty("writeDate", System.currentTimeMillis());
            post.addProperty("readCount", 0);
            post.add("likes", new JsonArray());
            post.add("comments", new JsonArray());
            posts.add(post);
        } else {
            requireAuthor(call, post);
        }
        post.addProperty("boardNo", boardNo);
        post.addProperty("title", title);
        post.add("contents", contents);
        JsonObject key = new JsonObject();
        key.addProperty("loungeNo", num(post, "loungeNo"));
        key.addProperty("boardNo", boardNo);
        key.addProperty("postNo", num(post, "postNo"));
        JsonObject result = new JsonObject();
        result.add("postKey", key);
        return reply(result);
    }

    private Object like(CommunityServer.Call call, boolean like) {
        int userNo = requireUser(call);
        JsonArray likes = post(call, true).getAsJsonArray("likes");
        if (like && !contains(likes, userNo)) {
            likes.add(userNo);
        } else if (!like) {
            remove(likes, userNo);
        }
        return reply(null);
    }

    private Object vote(CommunityServer.Call call, boolean vote) {
        int userNo = requireUser(call);
        int subjectNo = call.intPath("s");
        for (JsonElement element : poll(call).getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            if (num(subject, "subjectNo") == subjectNo) {
                JsonArray voters = subject.getAsJsonArray("voters");
                if (vote && !contains(voters, userNo)) {
                    voters.add(userNo);
                } else if (!vote) {
                    remove(voters, userNo);
                }
                return reply(null);
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such subject");
    }

    /** The latest page of a post's top comments, or the page before the "commentNo" cursor. */
    private Object comments(CommunityServer.Call call) {
        JsonObject post = post(call, true);
        List<JsonObject> top = replies(post, 0);
        int before = call.intParam("commentNo", 0);
        int to = top.size();
        if (before > 0) {
            to = 0;
            while (to < top.size() && num(top.get(to), "commentNo") != before) {
                to++;
            }
        }
        int from = Math.max(0, to - COMMENT_PAGE_SIZE);
        JsonObject previous = null;
        if (from > 0) {
            previous = new JsonObject();
            previous.addProperty("commentNo", String.valueOf(num(top.get(from), "commentNo")));
        }
        return commentPage(post, top.subList(from, to), call, previous);
    }

    private JsonObject commentPage(JsonObject post, List<JsonObject> list, CommunityServer.Call call,
            JsonObject previous) {
        int viewer = userNo(call);
        JsonArray data = new JsonArray();
        for (JsonObject comment : list) {
            data.add(commentJson(post, comment, viewer));
        }
        JsonObject paging = new JsonObject();
        if (previous != null) {
            paging.add("previous", previous);
        }
        JsonObject reply = reply(data);
        reply.add("paging", paging);
        return reply;
    }

    private Object writeComment(CommunityServer.Call call) {
        int userNo = requireUser(call);
        JsonObject post = post(call, true);
        String text = text(call);
        int mention = call.intParam("mentionCommentNo", 0);
        int parentNo = 0;
        if (mention > 0) {
            JsonObject mentioned = comment(post, mention);
            parentNo = num(mentioned, "parentCommentNo") == 0 ? mention : num(mentioned, "parentCommentNo");
        }
        int commentNo = 0;
        for (JsonElement element : posts) {
            for (JsonElement comment : element.getAsJsonObject().getAsJsonArray("comments")) {
                commentNo = Math.max(commentNo, num(comment.getAsJsonObject(), "commentNo"));
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("commentNo", commentNo + 1);
        comment.addProperty("parentCommentNo", parentNo);
        comment.addProperty("mentionCommentNo", Math.max(mention, 0));
        comment.addProperty("userNo", userNo);
        comment.addProperty("writeDate", System.currentTimeMillis());
        comment.addProperty("text", text);
        post.getAsJsonArray("comments").add(comment);
        return commentResult(comment);
    }

    private Object commentResult(JsonObject comment) {
        JsonObject result = new JsonObject();
        result.addProperty("commentNo", num(comment, "commentNo"));
        return reply(result);
    }

    /** Photos or videos of the lounge's posts, newest post first, after the "mediaNo" cursor. */
    private Object mediaPage(CommunityServer.Call call, String type) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject post : postsOf(lounge(call), 0)) {
            for (JsonElement element : post.getAsJsonArray("contents")) {
                JsonObject content = element.getAsJsonObject();
                if (!type.equals(str(content, "type"))) {
                    continue;
                }
                JsonObject media = new JsonObject();
                media.addProperty("postNo", num(post, "postNo"));
                media.add("content", contentJson(content).get("content"));
                JsonObject item = new JsonObject();
                item.add(type.equals("PHOTO") ? "postImage" : "postVideo", media);
                all.add(item);
            }
        }
        int from = call.intParam("mediaNo", 0);
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && i < from + MEDIA_PAGE_SIZE; i++) {
            list.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        if (from + MEDIA_PAGE_SIZE < all.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("mediaNo", String.valueOf(from + MEDIA_PAGE_SIZE));
            paging.add("next", next);
        }
        JsonObject reply = reply(list);
        reply.add("paging", paging);
        return reply;
    }

    // ------------------------------------------------------------------------------------------
    // replies

    private JsonObject postJson(JsonObject post, CommunityServer.Call call) {
        int viewer = userNo(call);
        JsonObject json = new JsonObject();
        for (String field : new String[] {"postNo", "loungeNo", "boardNo", "readCount"}) {
            json.addProperty(field, num(post, field));
        }
        json.addProperty("boardName", str(board(num(post, "loungeNo"), num(post, "boardNo")), "boardName"));
        json.addProperty("title", str(post, "title"));
        json.add("author", authorJson(num(post, "userNo")));
        json.addProperty("createdAt", String.valueOf(post.get("writeDate").getAsLong()));
        int comments = 0;
        for (JsonElement comment : post.getAsJsonArray("comments")) {
            comments += comment.getAsJsonObject().has("userDeletion") ? 0 : 1;
        }
        json.addProperty("commentCount", comments);
        json.addProperty("likeCount", post.getAsJsonArray("likes").size());
        JsonArray contents = new JsonArray();
        for (JsonElement content : post.getAsJsonArray("contents")) {
            JsonObject item = contentJson(content.getAsJsonObject());
            if ("POLL".equals(str(item, "type"))) {
                item.add("content", pollJson(item.getAsJsonObject("content"), viewer));
            }
            contents.add(item);
        }
        json.add("contents", contents);
        JsonObject seen = new JsonObject();
        if (viewer != 0 && contains(post.getAsJsonArray("likes"), viewer)) {
            seen.addProperty("emotion", "LIKE");
        }
        json.add("viewer", seen);
        return json;
    }

    /** A content block with its video's thumbnail filled in. */
    private JsonObject contentJson(JsonObject content) {
        JsonObject item = content.deepCopy();
        if ("VIDEO".equals(str(item, "type"))) {
            JsonObject video = item.getAsJsonObject("content");
            video.addProperty("imageUrl", fileUrl(str(video(str(video, "videoId")), "thumb")));
        }
        return item;
    }

    private JsonObject pollJson(JsonObject poll, int viewer) {
        JsonObject json = poll.deepCopy();
        for (JsonElement element : json.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            JsonArray voters = (JsonArray) subject.remove("voters");
            subject.addProperty("voteCount", voters.size());
            subject.addProperty("voted", viewer != 0 && contains(voters, viewer));
        }
        return json;
    }

    private JsonObject commentJson(JsonObject post, JsonObject comment, int viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("loungeNo", num(post, "loungeNo"));
        json.addProperty("boardNo", num(post, "boardNo"));
        json.addProperty("postNo", num(post, "postNo"));
        json.addProperty("commentNo", num(comment, "commentNo"));
        json.addProperty("mentionCommentNo", num(comment, "mentionCommentNo"));
        json.addProperty("text", str(comment, "text"));
        json.add("author", authorJson(num(comment, "userNo")));
        json.addProperty("createdAt", String.valueOf(comment.get("writeDate").getAsLong()));
        json.addProperty("replyCount", replies(post, num(comment, "commentNo")).size());
        json.addProperty("mine", viewer != 0 && num(comment, "userNo") == viewer);
        json.addProperty("userDeletion", comment.has("userDeletion"));
        return json;
    }

    private JsonObject authorJson(int userNo) {
        JsonObject user = user(userNo);
        JsonObject author = new JsonObject();
        author.addProperty("userNo", userNo);
        author.addProperty("userName", str(user, "userName"));
        author.addProperty("level", num(user, "level"));
        author.addProperty("userTitle", str(user, "userTitle"));
        author.addProperty("displayLevel", user.get("displayLevel").getAsBoolean());
        author.addProperty("profileImageUrl", str(user, "imageUrl"));
        author.addProperty("staffType", num(user, "staffType"));
        return author;
    }

    private JsonObject userJson(JsonObject user) {
        int userNo = num(user, "userNo");
        JsonObject json = new JsonObject();
        json.addProperty("userNo", userNo);
        json.addProperty("currentUserName", str(user, "userName"));
        json.addProperty("currentImageUrl", str(user, "imageUrl"));
        json.addProperty("displayLevel", user.get("displayLevel").getAsBoolean());
        json.addProperty("level", num(user, "level"));
        json.addProperty("userTitle", str(user, "userTitle"));
        int written = 0;
        int commented = 0;
        int liked = 0;
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            written += num(post, "userNo") == userNo ? 1 : 0;
            liked += contains(post.getAsJsonArray("likes"), userNo) ? 1 : 0;
            boolean hasComment = false;
            for (JsonElement comment : post.getAsJsonArray("comments")) {
                JsonObject item = comment.getAsJsonObject();
                hasComment |= num(item, "userNo") == userNo && !item.has("userDeletion");
            }
            commented += hasComment ? 1 : 0;
        }
        json.addProperty("postCount", written);
        json.addProperty("commentPostCount", commented);
        json.addProperty("likePostCount", liked);
        return json;
    }

    private static JsonObject reply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    // ------------------------------------------------------------------------------------------
    // data helpers

    private JsonObject lounge(CommunityServer.Call call) {
        int loungeNo = call.intPath("l");
        for (JsonElement element : lounges) {
            if (num(element.getAsJsonObject(), "loungeNo") == loungeNo) {
                return element.getAsJsonObject();
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such lounge: " + loungeNo);
    }

    /** The board number of the path, checked against the lounge's boards. */
    private int board(CommunityServer.Call call) {
        int boardNo = call.intPath("b");
        board(num(lounge(call), "loungeNo"), boardNo);
        return boardNo;
    }

    private JsonObject board(int loungeNo, int boardNo) {
        for (JsonElement element : boards) {
            JsonObject board = element.getAsJsonObject();
            if (num(board, "loungeNo") == loungeNo && num(board, "boardNo") == boardNo) {
                return board;
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such board: " + boardNo);
    }

    /** The lounge's posts on one board (0 = all), newest first. */
    private List<JsonObject> postsOf(JsonObject lounge, int boardNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            if (num(post, "loungeNo") == num(lounge, "loungeNo") && (boardNo == 0 || num(post, "boardNo") == boardNo)) {
                list.add(post);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("writeDate").getAsLong(), a.get("writeDate").getAsLong()));
        return list;
    }

    /** The post of the path; with its board when the path names one. */
    private JsonObject post(CommunityServer.Call call, boolean onBoard) {
        JsonObject lounge = lounge(call);
        int postNo = call.intPath("p");
        for (JsonObject post : postsOf(lounge, onBoard ? board(call) : 0)) {
            if (num(post, "postNo") == postNo) {
                return post;
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "The post was deleted or does not exist.");
    }

    private JsonObject poll(CommunityServer.Call call) {
        int pollNo = call.intPath("poll");
        for (JsonElement element : post(call, true).getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if ("POLL".equals(str(content, "type")) && num(content.getAsJsonObject("content"), "pollNo") == pollNo) {
                return content.getAsJsonObject("content");
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such poll");
    }

    private JsonObject comment(JsonObject post, int commentNo) {
        for (JsonElement element : post.getAsJsonArray("comments")) {
            if (num(element.getAsJsonObject(), "commentNo") == commentNo) {
                return element.getAsJsonObject();
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "The comment was deleted or does not exist.");
    }

    /** The comments under one comment (0 = the top comments), oldest first. */
    private static List<JsonObject> replies(JsonObject post, int parentNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : post.getAsJsonArray("comments")) {
            if (num(element.getAsJsonObject(), "parentCommentNo") == parentNo) {
                list.add(element.getAsJsonObject());
            }
        }
        list.sort((a, b) -> num(a, "commentNo") - num(b, "commentNo"));
        return list;
    }

    private JsonObject video(String videoId) {
        for (JsonElement element : videos) {
            if (str(element.getAsJsonObject(), "videoId").equals(videoId)) {
                return element.getAsJsonObject();
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such video: " + videoId);
    }

    private JsonObject user(int userNo) {
        for (JsonElement element : users) {
            if (num(element.getAsJsonObject(), "userNo") == userNo) {
                return element.getAsJsonObject();
            }
        }
        throw new CommunityServer.Failure(404, ERROR_NOT_FOUND, "no such lounge user: " + userNo);
    }

    /** The signed-in member's lounge user number, 0 when signed out. */
    private int userNo(CommunityServer.Call call) {
        JsonObject member = call.memberId == null ? null : findMember.apply(call.memberId);
        if (member == null) {
            return 0;
        }
        int userNo = num(member, "userIdNo");
        for (JsonElement element : users) {
            if (num(element.getAsJsonObject(), "userNo") == userNo) {
                return userNo;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userNo", userNo);
        user.addProperty("userName", str(member, "nickname"));
        user.addProperty("level", 1);
        user.addProperty("userTitle", "Newcomer");
        user.addProperty("displayLevel", true);
        user.addProperty("imageUrl", "");
        user.addProperty("staffType", 0);
        users.add(user);
        return userNo;
    }

    private int requireUser(CommunityServer.Call call) {
        int userNo = userNo(call);
        if (userNo == 0) {
            throw new CommunityServer.Failure(401, ERROR_LOGIN_REQUIRED, "Please log in.");
        }
        return userNo;
    }

    /** Only the writer, or the lounge's staff, may change or delete a post or a comment. */
    private void requireAuthor(CommunityServer.Call call, JsonObject item) {
        int userNo = requireUser(call);
        if (num(item, "userNo") != userNo && num(user(userNo), "staffType") == 0) {
            throw new CommunityServer.Failure(403, ERROR_FORBIDDEN, "Only the writer can do this.");
        }
    }

    private static String text(CommunityServer.Call call) {
        String text = call.param("text", "").trim();
        if (text.isEmpty()) {
            throw new CommunityServer.Failure(400, ERROR_BAD_REQUEST, "Write something first.");
        }
        return text;
    }

    private static int occurrences(JsonObject post, String keyword) {
        StringBuilder text = new StringBuilder(str(post, "title"));
        for (JsonElement element : post.getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if ("TEXT".equals(str(content, "type"))) {
                text.append('\n').append(str(content, "content"));
            }
        }
        String lower = text.toString().toLowerCase(Locale.ROOT);
        int count = 0;
        for (int at = lower.indexOf(keyword); at >= 0; at = lower.indexOf(keyword, at + keyword.length())) {
            count++;
        }
        return count;
    }

    /** The keyword in bold, as the lounge marks search hits in titles. */
    private static String highlight(String title, String keyword) {
        StringBuilder result = new StringBuilder();
        String lower = title.toLowerCase(Locale.ROOT);
        int from = 0;
        for (int at = lower.indexOf(keyword); at >= 0; at = lower.indexOf(keyword, from)) {
            result.append(title, from, at).append("<b>").append(title, at, at + keyword.length()).append("</b>");
            from = at + keyword.length();
        }
        return result.append(title.substring(from)).toString();
    }

    private String translate(String text) {
        return CommunityServer.translate(data.getAsJsonObject("translations"), text);
    }

    private static boolean contains(JsonArray numbers, int value) {
        for (JsonElement element : numbers) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray numbers, int value) {
        for (int i = numbers.size() - 1; i >= 0; i--) {
            if (numbers.get(i).getAsInt() == value) {
                numbers.remove(i);
            }
        }
    }

    /** Seeded file names ("image") become URLs of the server's files ("imageUrl"); links too. */
    private void seedFiles(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("image")) {
            object.addProperty("imageUrl", fileUrl(str(object, "image")));
            object.remove("image");
        }
        if (object.has("url") && str(object, "url").startsWith("/")) {
            object.addProperty("url", baseUrl + str(object, "url"));
        }
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() ? null : baseUrl + "/files/" + name;
    }
}
