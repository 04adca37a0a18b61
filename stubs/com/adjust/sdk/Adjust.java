// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust: keeps the events it is given, for a test to read.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> EVENTS = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        EVENTS.add(event);
    }
}
