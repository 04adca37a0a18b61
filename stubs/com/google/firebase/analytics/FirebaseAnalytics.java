// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): the service can't be reached
// here, so the events it is given are kept for the tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    /** Every logged event as "name params", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only recorded here, never sent.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
    }

    public static class Param {
        public static final String PRICE = "price";
        public static final String ITEM_ID = "item_id";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
    }
}
