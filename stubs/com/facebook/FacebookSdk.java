// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the service can't be reached here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;
    private static boolean autoLogAppEventsEnabled;

    public static void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
