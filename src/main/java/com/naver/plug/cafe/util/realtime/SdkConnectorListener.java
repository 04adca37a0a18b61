package com.naver.plug.cafe.util.realtime;

import com.naver.plug.cafe.api.requests.UserRequests.UserResponse;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

class SdkConnectorListener extends RequestListener {

  final SdkConnector connector;

  SdkConnectorListener(SdkConnector connector) {
    this.connector = connector;
  }

  @Override
  public void onSuccess(Response response) {
    UserResponse user = (UserResponse) response;
    onUserLoaded(user);
  }

  public void onUserLoaded(UserResponse user) {
    String userId = user != null ? user.userId : null;
    String tentativeId = connector.buildClientKey(userId);
    // The same key means the same user; it returns early so the client is not reconnected.
    if (tentativeId.equals(connector.clientKey)) {
      // not changed
      return;
    }
    //disconnect old channel user
    EventBus.post(new KaleidoSession.ConnectionEvent(true, null));

    // Reconnects only if a client is already connected; otherwise only the disconnect event has
    // been posted.
    if (connector.reconnect(userId)) {
      //connect new user
      EventBus.post(new KaleidoSession.ConnectionEvent(false, connector.getClient()));
    }
  }

}
