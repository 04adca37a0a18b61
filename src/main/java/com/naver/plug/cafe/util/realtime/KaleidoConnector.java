package com.naver.plug.cafe.util.realtime;

import android.app.Activity;

import com.naver.kaleido.AndroidContext;
import com.naver.kaleido.AndroidSyncAgents;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutionException;

 /**
  * Holds at most one client per connector. Login events arrive through the bus only between
  * connect and disconnect.
  */
 abstract class KaleidoConnector {
  private static final Logger log = Logger.getLogger(KaleidoConnector.class.getSimpleName());

  protected String clientKey;
  private KaleidoClient client;

  /**
   * Blocks the calling thread until the connection finishes. On interruption or failure the
   * client is unloaded, the bus is not registered and null is returned.
   */
  KaleidoClient connect(final Activity activity, final String userId) {
    if (client == null) {
      KaleidoManager.init(new AndroidContext(activity.getApplication()));
      clientKey = buildClientKey(userId);
      client = KaleidoManager.getClient(getAuthentication(), getNamespace(), clientKey);
      try {
        client.connect(AndroidSyncAgents.createRealtime(true)).get();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        e.printStackTrace();
        KaleidoManager.unloadClient(client);
        client = null;
        return null;
      } catch (ExecutionException e) {
        e.printStackTrace();
        KaleidoManager.unloadClient(client);
        client = null;
        return null;
      }
      registerBus();
      log.debug("connect!!! ");
    } else {
      log.debug("connect. but already connected ");
    }

    return client;
  }

   /**
    * Returns false without connecting when there is no current client. Unlike connect(), this
    * connect is not waited on.
    */
   boolean reconnect(final String userId) {
    if (client != null) {
     // The old client is synced and unloaded before the new key is built, so pending changes go
     // out under the old user.
     detachClient();
      //restart Kaleido client
      clientKey = buildClientKey(userId);
      client = KaleidoManager.getClient(getAuthentication(), getNamespace(), clientKey);
      client.connect(AndroidSyncAgents.createRealtime());
      log.debug("reconnect");
      return true;
    }
    return false;
  }

  boolean isConnected() {
    return client != null;
  }

  protected KaleidoClient getClient() {
    return client;
  }

  /**
   * 연결 끊어줌
   */
  void disconnect() {
    log.debug("disconnect Kaleido");
    // The bus is unregistered only if a client existed, matching the registration in connect.
    if (detachClient()) {
      unregisterBus();
    }
  }

  private void syncClient(final KaleidoClient client) {
    if (client == null) return;
    try {
      client.sync().get();
    } catch (final Exception e) {
      log.error(e);
    }
  }

  /**
   * Returns false when no client is held. Otherwise it syncs and unloads the client, and
   * afterwards isConnected is false.
   */
  private boolean detachClient() {
    log.debug("detach Kaleido" + client);
    if (client == null) {
      return false;
    }

    syncClient(client);
    KaleidoManager.unloadClient(client);
    client = null;
    return true;
  }

  /**
   * 클라이언트 동기화를 맞춤
   */
  void sync() {
    syncClient(client);
  }

  /**
   * Register Kaleido object to OttoBus. Whenever user login/logout, must sync kaleido.
   */
  private void registerBus() {
    EventBus.register(this);
  }

  private void unregisterBus() {
    EventBus.unregister(this);
  }

  abstract Authentication getAuthentication();

  abstract String getNamespace();

  abstract String buildClientKey(String userId);

  @Subscribe
  abstract void onLoginEvent(LoginHelper.LoginEvent event);
}
