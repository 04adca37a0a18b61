// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger: keeps what it is given,
// for a test to read.
package com.facebook.appevents;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void activateApp(Context context) {
        EVENTS.add("activateApp");
    }

    public static void deactivateApp(Context context) {
        EVENTS.add("deactivateApp");
    }
}
