// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): the analytics service can't be reached here, so the
// events it is given are kept for the tests to read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** Every tracked event, in order. */
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
