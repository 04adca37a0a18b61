/*
 * Turns an HTTP method, a path and optional form parameters into a Request whose path carries the
 * builder's prefix. The shorter overloads pass null params. upload returns an anonymous Request
 * subclass that builds a multipart body from a file each time getBody is called. The two shared
 * instances differ only in their prefix, so the same path lands on different roots.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Makes the community API's requests: COMMON for the cafe's API, PLUG_API_GW for the API gateway's
 * versioned paths (under /api-gw of the same server). Paths start with "/" and are resolved
 * against the base URL setting of {@link Request}.
 */
public class RequestBuilders {
    /**
     * Empty prefix: "/articles/5" stays "/articles/5".
     */
    public static final RequestBuilders COMMON = new RequestBuilders("");
    /**
     * Example: "/articles/5" becomes "/api-gw/articles/5".
     */
    public static final RequestBuilders PLUG_API_GW = new RequestBuilders("/api-gw");

    /**
     * Prepended as is, with no slash added, so a path without a leading "/" would run into the
     * prefix.
     */
    private final String prefix;

    /**
     * Private, so COMMON and PLUG_API_GW are the only instances.
     */
    private RequestBuilders(String prefix) {
        this.prefix = prefix;
    }

    public <T extends Response> Request<T> get(String path, Class<T> responseClass) {
        return get(path, null, responseClass);
    }

    public <T extends Response> Request<T> get(String path, Map<String, String> params, Class<T> responseClass) {
        return new Request<>(Request.GET, prefix + path, params, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Class<T> responseClass) {
        return post(path, null, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Map<String, String> params, Class<T> responseClass) {
        return new Request<>(Request.POST, prefix + path, params, responseClass);
    }

    public <T extends Response> Request<T> put(String path, Class<T> responseClass) {
        return put(path, null, responseClass);
    }

    public <T extends Response> Request<T> put(String path, Map<String, String> params, Class<T> responseClass) {
        return new Request<>(Request.PUT, prefix + path, params, responseClass);
    }

    public <T extends Response> Request<T> delete(String path, Class<T> responseClass) {
        // Unlike the other methods, delete has no params overload and always sends null params.
        return new Request<>(Request.DELETE, prefix + path, null, responseClass);
    }

    /**
     * POSTs the file as multipart/form-data under the field "image" to a path or a full URL (an
     * upload URL the server handed out).
     */
    public <T extends Response> Request<T> upload(String pathOrUrl, final File file, Class<T> responseClass) {
        // A path starting with "/" gets the prefix; a full upload URL is used as given. Example:
        // PLUG_API_GW with "/members/me/profile-image" gives "/api-gw/members/me/profile-image".
        String url = pathOrUrl.startsWith("/") ? prefix + pathOrUrl : pathOrUrl;
        // A random boundary makes a clash with the file's bytes unlikely. It is fixed once per
        // upload call, so getBody and getBodyContentType see the same value.
        final String boundary = "plug-" + UUID.randomUUID();
        return new Request<T>(Request.POST, url, null, responseClass) {
            @Override
            protected byte[] getBody() {
                // The whole file is held in memory, so the body is the file's size plus the head
                // and tail.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Part header: the boundary line, a disposition naming the field and file, the
                // content type, then a blank line before the bytes.
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
                body.write(headBytes, 0, headBytes.length);
                // try-with-resources closes the stream even when a read fails.
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of file; only the count actually read is written, so
                    // a short last chunk adds no stale buffer bytes.
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // This override declares no checked exception, so the IOException is rethrown
                    // unchecked with the file in the message.
                    throw new IllegalStateException("can't read " + file, e);
                }
                // Closing delimiter: CRLF, then the boundary with a trailing "--", which ends the
                // multipart body.
                byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                body.write(tail, 0, tail.length);
                return body.toByteArray();
            }

            @Override
            protected String getBodyContentType() {
                // Must carry the same boundary as the body, or the parts can't be split.
                return "multipart/form-data; boundary=" + boundary;
            }
        };
    }
}
