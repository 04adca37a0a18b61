package com.naver.plug.moot.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging state of a lounge list, parsed from a response's "paging": the parameters that ask for
 * the next and the previous page. A missing map means there is no such page.
 */
public class Paging {

    /**
     * Null means there is no such page. An empty map asks for the first page.
     */
    private Map<String, String> next;
    private Map<String, String> previous;

    /**
     * A fresh first page for one list; each list keeps its own, since initNext and
     * putCustomParams change it.
     */
    public static Paging firstPage() {
        return new Paging();
    }

    public Map<String, String> getNextPageParams() {
        // Returns the live map, so changes to it change this paging.
        return next;
    }

    /**
     * Empty parameters ask for the first page.
     */
    public void initNext() {
        next = new HashMap<>();
    }

    public boolean hasNextPage() {
        return next != null;
    }

    public Map<String, String> getPreviousPageParams() {
        return previous;
    }

    public boolean hasPreviousPage() {
        return previous != null;
    }

    /**
     * Afterwards both pages are missing until initNext or putCustomParams is called.
     */
    public void reset() {
        next = null;
        previous = null;
    }

    /**
     * Creates the map on first use, so one parameter also makes the page exist. For example,
     * putCustomParams(true, "mediaNo", "42") on a fresh paging gives {mediaNo=42}, and hasNextPage
     * becomes true.
     */
    public void putCustomParams(boolean isNext, String key, String value) {
        if (isNext) {
            if (next == null) {
                next = new HashMap<>();
            }
            next.put(key, value);
        } else {
            if (previous == null) {
                previous = new HashMap<>();
            }
            previous.put(key, value);
        }
    }
}
