package com.naver.plug.cafe.util.event;

/**
 * Base of events posted on the {@link EventBus}.
 */
public class BusEvent {
    /**
     * Goes through EventBus, so subscribers get it on the main thread.
     */
    public void post() {
        EventBus.post(this);
    }
}
