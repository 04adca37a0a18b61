/*
 * Loads a media list page by page with a cursor and keeps every loaded item in arrival order.
 * reload cancels any pending request, clears the items and asks for the first page. getMedia asks
 * for the next page when the position read nears the end. pendingRequest blocks overlapping page
 * requests and is cleared in onFinally. Each page is appended and reported to listeners, but a
 * failure is reported only when it happens on the first page.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;

import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class MediaListLoader {
    /**
     * Number of items asked for in each request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Example: with 40 items loaded, getMedia(31) starts a load because 40 < 41, while
     * getMedia(30) does not, because 40 < 40 is false.
     */
    private static final int PREFETCH_THRESHOLD = 10;

    private Request<ArticleResponse> pendingRequest;
    private ArticleResponse lastResponse;
    private List<ArticleMedia> items;
    private final Context context;
    private List<LoadListener> listeners;
    /**
     * Chooses which request buildRequest builds.
     */
    final Menu.Type type;

    MediaListLoader(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;
        items = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public boolean isVideoType() {
        return type == Menu.Type.VIDEOS;
    }

    public int getCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 미디어의 위치를 반환한다.
     *
     * @return 목록에 없으면 {@code -1}
     */
    int indexOfMedia(ArticleMedia media) {
        return items.indexOf(media);
    }

    /**
     * 미디어가 목록에 포함되어 있는지 확인한다.
     */
    boolean containsMedia(ArticleMedia media) {
        return items.contains(media);
    }

    public ArticleMedia getMedia(int position) {
        // The prefetch is started before the item is returned; loadNextPage drops the call if a
        // request is pending or the last page has already arrived.
        if (getCount() < position + PREFETCH_THRESHOLD) {
            loadNextPage();
        }
        return items.get(position);
    }

    void reload() {
        // Any in-flight request is cancelled and forgotten, because the new list starts again from
        // the first page.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // With lastResponse null, loadNextPage does nothing until the first page arrives.
        lastResponse = null;
        items.clear();
        pendingRequest = buildRequest(null);
        pendingRequest.execute(context, new RequestListener<ArticleResponse>() {
            @Override
            public void onSuccess(ArticleResponse response) {
                onPageLoaded(response);
            }

            @Override
            public void onFailure(PlugError error) {
                // Listeners receive a null response with the error; page requests from
                // loadNextPage report no failure.
                notifyListeners(null, error);
            }

            @Override
            public void onFinally(ArticleResponse response, PlugError error) {
                onPageFinished(response, error);
            }
        });
    }

    private void loadNextPage() {
        // Nothing has loaded yet, or the response had no metadata to page from.
        if (lastResponse == null || lastResponse.metadata == null) {
            return;
        }
        // 이미 로딩중이거나 마지막 페이지이면 무시
        if (pendingRequest != null || lastResponse.metadata.isLast) {
            return;
        }
        // The metadata of the newest page serves as the cursor for the next page.
        pendingRequest = buildRequest(lastResponse.metadata);
        pendingRequest.execute(context, new RequestListener<ArticleResponse>() {
            @Override
            public void onSuccess(ArticleResponse response) {
                onPageLoaded(response);
            }

            @Override
            public void onFinally(ArticleResponse response, PlugError error) {
                onPageFinished(response, error);
            }
        });
    }

    private Request<ArticleResponse> buildRequest(ArticleResponse.MediaPageCursor cursor) {
        // 커서가 없는 첫 요청에는 -1을 넘긴다.
        int lastArticleId = cursor != null ? cursor.lastArticleId : -1;
        int lastAttachId = cursor != null ? cursor.lastAttachId : -1;
        switch (type) {
            case VIDEOS:
                return UserRequests.requestVideos(PAGE_SIZE, lastArticleId, lastAttachId);
            case IMAGES:
                return UserRequests.requestImages(PAGE_SIZE, lastArticleId, lastAttachId);
            default:
                // A menu type other than VIDEOS or IMAGES throws here, at the first reload.
                throw new IllegalStateException("지원하지 않는 메뉴 타입입니다.");
        }
    }

    private void onPageLoaded(ArticleResponse response) {
        lastResponse = response;
        // Items are appended, and lastResponse is replaced, so the next cursor comes from the
        // newest page.
        items.addAll(response.getMediaList());
        notifyListeners(response, null);
    }

    private void onPageFinished(ArticleResponse response, PlugError error) {
        // Runs after success or failure and clears the guard, so loadNextPage can issue the next
        // request.
        pendingRequest = null;
    }

    /**
     * 페이지 로딩을 감지하기 위한 리스너를 추가합니다.
     */
    public void addListener(LoadListener listener) {
        // Duplicates are ignored, so repeated onResume calls register the listener only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 페이지 로딩을 감지하기 위한 리스너를 제거합니다.
     */
    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 페이지가 로딩되었을 때, 페이지를 불러오는 작업이 실패하였을 때 리스너에게 알린다.
     */
    private void notifyListeners(ArticleResponse response, PlugError error) {
        // Listeners are called in the order they were added.
        for (LoadListener listener : listeners) {
            listener.onLoaded(response, error);
        }
    }

    public interface LoadListener {
        void onLoaded(ArticleResponse response, PlugError error);
    }
}
