// Stand-in for the Adjust SDK's com.adjust.sdk.AdjustEvent (the ad/analytics service can't be reached here).
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public String callbackId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
