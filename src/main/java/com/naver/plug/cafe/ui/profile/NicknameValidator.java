/*
 * Drives nickname checking and profile saving for an editor. validate decides locally where it can
 * and otherwise schedules a server check on a main-thread handler. check sends the request and
 * hands availability, message and a colour to the listener, while submit posts the profile.
 * pendingCheck and checkRequest hold the one scheduled or running check, and validate and submit
 * both cancel it first, so only the newest input's answer reaches the listener.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks a nickname with the server while it is typed (after a short pause) and saves the profile
 * (nickname and image change) on submit. Results go to the listener.
 */
public class NicknameValidator {
    /**
     * Upper bound on typed length, applied by the filter from createFilters.
     */
    private static final int MAX_LENGTH = 20;
    /**
     * Pause after an edit before the server is asked, so fast typing sends one request for the
     * final text.
     */
    private static final long CHECK_DELAY_MS = 300;

    public interface Listener {
        void onChecking();

        /**
         * ok says whether saving may go ahead; result is null when the decision was made without
         * the server.
         */
        void onResult(Responses.NicknameCheckResponse result, String message, boolean ok, int colorRes);

        void onSuccess(Response result);

        void onError(PlugError error);
    }

    private final Listener listener;
    /**
     * Bound to the main looper, so the check starts on the UI thread whichever thread called
     * validate.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;
    private Request<Responses.NicknameCheckResponse> checkRequest;

    public NicknameValidator(Listener listener) {
        this.listener = listener;
    }

    public static CharSequence defaultText(Context context) {
        return context.getString(R.string.nickname_rule_message);
    }

    public static InputFilter[] createFilters() {
        return new InputFilter[] {new InputFilter.LengthFilter(MAX_LENGTH)};
    }

    /**
     * An unchanged nickname needs no check: it is fine to save only when something was edited
     * (here: the image). Another nickname is checked with the server after a short pause.
     */
    public void validate(String nickname, boolean imageUnchanged, boolean edited, Responses.MemberProfile profile, Context context) {
        cancelCheck();
        // Example: with profile nickname "abc", typed "abc" and a changed image (imageUnchanged
        // false), ok is true; with nothing changed, ok is false.
        if (TextUtils.equals(nickname, profile.nickname)) {
            listener.onResult(null, context.getString(R.string.nickname_rule_message), !imageUnchanged, R.color.black2);
            return;
        }
        // Blank input such as "   " fails locally without a request.
        if (TextUtils.isEmpty(nickname) || nickname.trim().isEmpty()) {
            listener.onResult(null, context.getString(R.string.nickname_rule_message), false, R.color.nickname_invalid);
            return;
        }
        listener.onChecking();
        pendingCheck = () -> check(nickname, context);
        // With edited false the check is posted with no delay.
        handler.postDelayed(pendingCheck, edited ? CHECK_DELAY_MS : 0);
    }

    private void check(String nickname, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        // Kept so cancelCheck can cancel it if newer input comes before the answer.
        checkRequest = RequestBuilders.COMMON.get("/members/me/nickname-check", params, Responses.NicknameCheckResponse.class);
        checkRequest.execute(context, new RequestListener<Responses.NicknameCheckResponse>() {
            @Override
            public void onSuccess(Responses.NicknameCheckResponse response) {
                listener.onResult(response, response.message, response.available,
                        response.available ? R.color.nickname_valid : R.color.nickname_invalid);
            }

            @Override
            public void onFailure(PlugError error) {
                // A failed request is reported through onResult as an unavailable nickname with
                // the error's message, not through onError.
                listener.onResult(null, error.errorMessage, false, R.color.nickname_invalid);
            }
        });
    }

    public void submit(String nickname, Responses.MemberProfile profile, String imageUrl, String updateCode, Context context) {
        // Drops any pending check so its answer cannot reach the listener after the save has
        // started.
        cancelCheck();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        // A null image URL is sent as an empty string.
        params.put("imageUrl", imageUrl == null ? "" : imageUrl);
        params.put("updateCode", updateCode);
        RequestBuilders.COMMON.post("/members/me/profile", params, Responses.MemberProfile.class)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.MemberProfile>() {
                    @Override
                    public void onSuccess(Responses.MemberProfile response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Each field is cleared after cancelling, so a second call does nothing.
     */
    private void cancelCheck() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        if (checkRequest != null) {
            checkRequest.cancel();
            checkRequest = null;
        }
    }
}
