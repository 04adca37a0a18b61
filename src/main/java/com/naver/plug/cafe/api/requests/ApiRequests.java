package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The cafe's shared requests: the profile info that every screen starts from (cached), the
 * banners, the menus and the signed-in user; for the lounge, its lounges, banners and boards.
 */
public class ApiRequests {
    private static final String PROFILE_INFO = "/cafe/profile-info";

    /**
     * Set only by a successful execute, and null again after reset.
     */
    private static Responses.ProfileInfo profileInfo;

    /** The profile info request; its answer is the one {@link #getCafeInfo()} gives. */
    public static final Request<Responses.ProfileInfo> forStreamingCafeRequest =
            new Request<Responses.ProfileInfo>(Request.GET, PROFILE_INFO, null, Responses.ProfileInfo.class) {
                @Override
                public Responses.ProfileInfo getCachedResponse() {
                    // The answer that execute stored wins; the request's own cache is used only
                    // when none is stored.
                    return profileInfo != null ? profileInfo : super.getCachedResponse();
                }
            };

    public static final Request<Responses.BannersResponse> bannersRequest =
            RequestBuilders.COMMON.get("/cafe/banners", Responses.BannersResponse.class);

    public static final Request<Responses.MenusResponse> menusRequest =
            RequestBuilders.COMMON.get("/cafe/menus", Responses.MenusResponse.class);

    public static final Request<UserRequests.UserResponse> userRequest =
            RequestBuilders.COMMON.get("/user", UserRequests.UserResponse.class);

    /** The lounges (channels) to choose from. */
    public static final Request<MootResponses.MootLoungesResponse> forMootChannelsRequest =
            RequestBuilders.COMMON.get("/lounges", MootResponses.MootLoungesResponse.class);

    /** The banners of the lounge chosen when the request is sent. */
    public static final Request<MootResponses.MootBannerResponse> mootBannersRequest =
            new Request<MootResponses.MootBannerResponse>(Request.GET, "/lounges", null, MootResponses.MootBannerResponse.class) {
                @Override
                public String getUrl() {
                    // The lounge is read on every getUrl, so this shared instance follows a change
                    // of lounge, e.g. lounge 12 gives /lounges/12/banners.
                    return super.getUrl() + "/" + GlinkSdk.getConfig().getLoungeNo() + "/banners";
                }
            };

    /**
     * Loads the profile info afresh (each call its own request, so screens asking at once all get
     * an answer) and keeps it as the cached one.
     */
    public static void requestProfileInfo(Context context, RequestListener<Response> listener) {
        execute(context, RequestBuilders.COMMON.get(PROFILE_INFO, Responses.ProfileInfo.class), listener);
    }

    /** The profile info of a lounge, in a language. */
    public static void requestLoungeInfo(Context context, String langCode, int loungeNo, RequestListener<Response> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("langCode", langCode);
        params.put("loungeNo", String.valueOf(loungeNo));
        // Same path with langCode and loungeNo. Its answer also replaces the cached profile info,
        // since it goes through execute too.
        execute(context, RequestBuilders.COMMON.get(PROFILE_INFO, params, Responses.ProfileInfo.class), listener);
    }

    /** One lounge (channel). */
    public static void requestMootChannel(int loungeNo, RequestListener<Response> listener) {
        RequestBuilders.COMMON.get("/lounges/" + loungeNo, MootResponses.MootLoungeResponse.class)
                .execute(GlinkSdk.getContext(), listener);
    }

    /** The boards of the chosen lounge. */
    public static void requestCommunityInfo(Context context, RequestListener<Response> listener) {
        // The lounge is the one chosen when this is called.
        communityInfoRequest(GlinkSdk.getConfig().getLoungeNo()).execute(context, listener);
    }

    /** The boards of a lounge. */
    public static void requestCommunityInfo(int loungeNo, RequestListener<Response> listener) {
        communityInfoRequest(loungeNo).execute(GlinkSdk.getContext(), listener);
    }

    private static Request<MootResponses.MootCommunityInfo> communityInfoRequest(int loungeNo) {
        return RequestBuilders.COMMON.get("/lounges/" + loungeNo + "/communityInfo", MootResponses.MootCommunityInfo.class);
    }

    /** The last profile info loaded, or null. */
    public static Responses.ProfileInfo getCafeInfo() {
        // This goes through the override, so the last answer stored by execute wins.
        return forStreamingCafeRequest.getCachedResponse();
    }

    /** Forgets the profile info loaded last (e.g. after the lounge changed). */
    public static void reset() {
        // Afterwards getCafeInfo falls back to whatever forStreamingCafeRequest caches itself.
        profileInfo = null;
    }

    private static void execute(Context context, Request<Responses.ProfileInfo> request, final RequestListener<Response> listener) {
        request.execute(context, new RequestListener<Responses.ProfileInfo>() {
            @Override
            public void onSuccess(Responses.ProfileInfo response) {
                // Stored before the listener runs, so getCafeInfo inside the listener already sees
                // the new answer.
                profileInfo = response;
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(PlugError error) {
                // A failure keeps the earlier cached answer.
                listener.onFailure(error);
            }

            @Override
            public void onFinally(Responses.ProfileInfo response, PlugError error) {
                listener.onFinally(response, error);
            }
        });
    }
}
