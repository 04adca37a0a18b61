/*
 * Builds the join prompt. The constructor inflates the layout, themes the join button and wires
 * both buttons. bindError picks the message text from the error, and bindCafeInfo fills in the
 * cafe name. A join click posts to the join endpoint with a progress indicator. On success a
 * CafeJoinEvent(true) goes on the event bus before the listener hears of it; on failure only the
 * listener is told.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Shown on the profile tab to a logged-in member who has not joined the cafe (or not agreed to
 * its terms): the reason, a join button and a logout button.
 */
public class CafeJoinView extends FrameLayout {

    /** Posted after a join request is answered. */
    public static class CafeJoinEvent {
        /**
         * Only true is posted from this view.
         */
        public final boolean joined;

        public CafeJoinEvent(boolean joined) {
            this.joined = joined;
        }
    }

    /**
     * Every method is called only when a listener is set; with none, join results and logout
     * clicks have no effect beyond the bus event.
     */
    public interface CafeJoinListener {
        void onJoinSuccess(Response response);

        void onJoinFailure(PlugError error);

        void onLogoutRequested();
    }

    private CafeJoinListener listener;
    private final TextView messageView;

    public CafeJoinView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cafe_join, this, true);
        // Kept in a field because bindError rewrites its text after construction.
        messageView = (TextView) findViewById(R.id.message);
        View join = findViewById(R.id.btn_join);
        GlinkSdk.getTheme().applyButtonColor(join);
        join.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                join();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onLogoutRequested();
                }
            }
        });
    }

    public void setCafeJoinListener(CafeJoinListener listener) {
        this.listener = listener;
    }

    public void bindError(Context context, PlugError error) {
        // Terms-agreement errors get their own text; every other error shows the general join
        // message.
        messageView.setText(error.isAgreeTermsError()
                ? context.getString(R.string.cafe_agree_terms_message) : context.getString(R.string.cafe_join_message));
    }

    /** The cafe's name above the reason, once the profile info is known. */
    public void bindCafeInfo(Context context, View view, Responses.ProfileInfo cafeInfo, boolean attached) {
        // The name field is looked up in the view passed in, not in this one.
        TextView name = (TextView) view.findViewById(R.id.cafe_name);
        // A null profile or null name sets an empty text, clearing any earlier name.
        name.setText(cafeInfo != null && cafeInfo.cafeName != null ? cafeInfo.cafeName : (CharSequence) "");
    }

    private void join() {
        // No parameters are sent; the response is only passed on to onJoinSuccess.
        RequestBuilders.COMMON.post("/cafe/join", Responses.AgreementResponse.class)
                .showProgress(true)
                .execute(getContext(), new RequestListener<Responses.AgreementResponse>() {
                    @Override
                    public void onSuccess(Responses.AgreementResponse response) {
                        // Posted first, so bus subscribers hear of the join even when no listener
                        // is set.
                        EventBus.post(new CafeJoinEvent(true));
                        if (listener != null) {
                            listener.onJoinSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        if (listener != null) {
                            listener.onJoinFailure(error);
                        }
                    }
                });
    }
}
