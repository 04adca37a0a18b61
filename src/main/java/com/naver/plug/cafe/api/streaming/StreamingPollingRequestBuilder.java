/*
 * Collects polling-request values in an insertion-ordered map and turns them into JSON with Gson.
 * Each adder returns the builder, so calls chain. Adding the same key twice keeps only the later
 * value. For example, calling liveId after addStreamingParams replaces the live id.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Build;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the values of a polling request; build() gives them as the JSON text sent in the
 * "data" parameter.
 */
public class StreamingPollingRequestBuilder {
    /**
     * LinkedHashMap keeps keys in the order they were added, so the JSON lists them in call order,
     * e.g. os, osVersion, first, liveId.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static StreamingPollingRequestBuilder create() {
        return new StreamingPollingRequestBuilder();
    }

    public StreamingPollingRequestBuilder addDefaultParams() {
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        return this;
    }

    public StreamingPollingRequestBuilder addStreamingParams(boolean first, String liveId, String countryCode,
                                                             String qualityId, String streamerId) {
        params.put("first", first);
        // Goes through liveId so the key name is written in only one place.
        liveId(liveId);
        params.put("countryCode", countryCode);
        params.put("qualityId", qualityId);
        params.put("streamerId", streamerId);
        return this;
    }

    public StreamingPollingRequestBuilder liveId(String liveId) {
        params.put("liveId", liveId);
        return this;
    }

    public String build() {
        // Makes a new Gson on each call; with Gson's default settings, null values such as a
        // missing countryCode are left out of the JSON.
        return new Gson().toJson(params);
    }
}
