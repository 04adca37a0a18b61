/*
 * Handles a loaded user for the default connector by rebuilding the client key from the user id.
 * Only when that key differs from the connector's current one does it post a disconnect event,
 * reconnect as the new user, and post the new client once reconnect succeeds.
 */
package com.naver.plug.cafe.util.realtime;

import com.naver.plug.cafe.api.requests.UserRequests.UserResponse;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

class DefaultConnectorListener extends RequestListener {

  final DefaultConnector connector;

  DefaultConnectorListener(DefaultConnector connector) {
    this.connector = connector;
  }
  @Override
  public void onSuccess(Response response) {
    // A null response gives a null user and so a null user id, which is the logged-out case.
    UserResponse user = (UserResponse) response;
    onUserLoaded(user);
  }

  public void onUserLoaded(UserResponse user) {
    String userId = user != null ? user.userId : null;
    String tentativeId = connector.buildClientKey(userId);
    if (tentativeId.equals(connector.clientKey)) {
      // not changed
      return;
    }
    //disconnect old channel user
    EventBus.post(new KaleidoSession.ConnectionEvent(true, null));

    // reconnect returns false when the connector holds no client, and then only the disconnect
    // event goes out.
    if (connector.reconnect(userId)) {
      //connect new user
      //재연결 되었음을 알림.
      EventBus.post(new KaleidoSession.ConnectionEvent(false, connector.getClient()));
    }
  }

}
