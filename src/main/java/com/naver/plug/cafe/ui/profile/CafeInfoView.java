package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Shown on the profile tab while nobody is logged in: a short word on the cafe and a login
 * button. After a login the callback reloads the profile.
 */
public class CafeInfoView extends FrameLayout {

    /**
     * Called only after a login that ends logged in.
     */
    public interface Callback {
        void onInfoChanged();
    }

    private Callback callback;

    public CafeInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cafe_info, this, true);
        View login = findViewById(R.id.btn_login);
        GlinkSdk.getTheme().applyButtonColor(login);
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The callback is read when the login ends, so one set after the click still gets
                // called. A login that ends logged out changes nothing.
                LoginHelper.getInstance().builder(getContext(), loggedIn -> {
                    if (loggedIn && callback != null) {
                        callback.onInfoChanged();
                    }
                }).start();
            }
        });
    }

    public void setOnCafeInfoListener(Callback callback) {
        this.callback = callback;
    }
}
