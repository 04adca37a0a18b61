/*
 * Forwards connect, sync and disconnect to one of two connectors, chosen on every call by whether
 * SDK mode is on. connect reports an existing client at once. Otherwise it resolves the user,
 * which is null when logged out and comes from the cache or a request when logged in. It then
 * connects under that user's id and hands the result to the listener. ConnectionEvent is what the
 * connector listeners post on the event bus around a reconnect.
 */
package com.naver.plug.cafe.util.realtime;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoConfig;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.UserRequests.UserResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class KaleidoSession {
  private static final Logger log = Logger.getLogger(KaleidoSession.class.getSimpleName());


  /**
   * Both connectors live for the whole process and keep separate state, so a mode switch leaves
   * the other connector's client as it is.
   */
  private static final KaleidoConnector sdkConnector = new SdkConnector();
  private static final KaleidoConnector defaultConnector = new DefaultConnector();

  private static KaleidoConnector currentConnector() {
    return GlinkSdk.isSdkMode() ? sdkConnector : defaultConnector;
  }


  public static void connect(final Activity activity, final ConnectionListener listener) {
    if (activity == null) {
      return;
    }
    if (!GlinkSdk.isDevelopmentMode()) {
      // Outside development mode the environment is set to "real" before any connection is made.
      KaleidoConfig.setEnvironment("real");
    }

    log.debug("connect(). isConnected ? " + currentConnector().isConnected());

    // An existing client is reported synchronously, with no user lookup.
    if (currentConnector().isConnected()) {
      if (listener != null) {
        listener.onConnected(currentConnector().getClient());
      }
    } else {
      fetchUserThen(activity, new RequestListener() {
        @Override
        public void onSuccess(Response response) {
          UserResponse user = (UserResponse) response;
          onUserLoaded(user);
        }

        public void onUserLoaded(UserResponse user) {
          // connect blocks until the connection finishes and returns null on failure, so the
          // listener may receive null.
          final KaleidoClient client = currentConnector().connect(activity, user != null ? user.userId : null);
          if (listener != null) {
            listener.onConnected(client);
          }
        }
      });
    }
  }

  public interface ConnectionListener {
    void onConnected(KaleidoClient client);
  }

  public static void sync() {
    currentConnector().sync();
  }

  static void fetchUserThen(final Context context, final RequestListener<UserResponse> listener) {
    // When logged out, the listener gets null immediately. When logged in, the cached user
    // response is used if present; otherwise the user request runs and its result is forwarded
    // asynchronously.
    if (!LoginHelper.getInstance().isLogin(context)) {
      listener.onSuccess(null);
      return;
    }

    UserResponse user = ApiRequests.userRequest.getCachedResponse();
    if (user == null) {
      ApiRequests.userRequest.execute(context, new RequestListener() {
        @Override
        public void onSuccess(Response response) {
          UserResponse user = (UserResponse) response;
          onUserLoaded(user);
        }

        public void onUserLoaded(UserResponse user) {
          listener.onSuccess(user);
        }
      });
    } else {
      listener.onSuccess(user);
    }
  }


  public static void disconnect() {
    currentConnector().disconnect();
  }


  /**
   * 연결 상태를 알려줌
   */
  public static class ConnectionEvent {
    public boolean connected;
    public KaleidoClient client;

    public ConnectionEvent(boolean connected, KaleidoClient client) {
      this.connected = connected;
      this.client = client;
    }
  }

}
