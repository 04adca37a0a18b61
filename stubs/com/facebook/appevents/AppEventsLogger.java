// Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger): the service can't be reached here, so
// the events it is given (name, value, parameters) are kept for the tests to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** Every logged event as "name", "name value" or "name value params", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** True between activateApp and deactivateApp. */
    public static boolean active;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    /**
     * Only recorded here; the SDK's logger sends events to Facebook.
     */
    public void logEvent(String eventName) {
        events.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(eventName + " " + valueToSum + " " + parameters);
    }
}
