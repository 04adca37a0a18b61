package com.naver.plug.core.model;

import com.google.gson.Gson;

/**
 * Base of the library's models and events: serialises itself to JSON with Gson, so a model can
 * travel in a Bundle as a string and be parsed back with Gson.
 */
public class BaseModel {
    private static final Gson GSON = new Gson();

    public String toJsonString() {
        // Serialises the runtime class, so fields of subclasses are included.
        return GSON.toJson(this);
    }
}
