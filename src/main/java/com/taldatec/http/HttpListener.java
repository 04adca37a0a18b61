/*
 * Result of an HTTP request: a JSON object on success, or a code and error text on failure.
 */
package com.taldatec.http;

import org.json.JSONObject;

/**
 * 网络请求结果回调
 */
public interface HttpListener {
    void onSuccess(JSONObject jsonObj);

    void onFailure(int code, String error);
}
