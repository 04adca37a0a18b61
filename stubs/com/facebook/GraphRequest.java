// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest: answers "me" and "me/friends" for the
// local stand-in user, on the main looper, when the token is one the login stand-in issued.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInUsers;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static void executeBatchAsync(GraphRequestBatch batch) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : batch.requests) {
            final GraphResponse response = request.execute();
            if (request.callback != null) {
                main.post(() -> request.callback.onCompleted(response));
            }
        }
    }

    private GraphResponse execute() {
        String userId = accessToken == null ? null : SignInUsers.userOfToken(SignInUsers.FACEBOOK, accessToken.getToken());
        if (userId == null) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        try {
            if ("me".equals(graphPath)) {
                return new GraphResponse(new JSONObject().put("id", userId).put("name", "Stand-in User " + userId), null);
            }
            if ("me/friends".equals(graphPath)) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path: " + graphPath));
    }
}
