/*
 * A Response subtype adding no fields of its own.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class OlivePlayResponse extends Response {
}
