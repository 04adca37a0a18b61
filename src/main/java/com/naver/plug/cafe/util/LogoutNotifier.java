package com.naver.plug.cafe.util;

import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.event.EventBus;

public class LogoutNotifier {
    /** Tells the screens the member signed out. */
    public static void notifyLogout() {
        // LoginEvent(false) means signed out. EventBus delivers it on the main thread.
        EventBus.post(new LoginHelper.LoginEvent(false));
    }
}
