// Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent): a value holder for Adjust.trackEvent.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public double revenue;
    public String currency;
    public String orderId;
    public String callbackId;

    /**
     * Keeps any token as given; the Adjust SDK's constructor logs a missing or empty token and
     * leaves it unset.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * Stores both values unchecked; Adjust's setRevenue rejects a negative revenue or a missing
     * currency.
     */
    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
