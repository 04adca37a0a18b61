package com.naver.plug.cafe.alarm;

/**
 * A streamer's "now live" notice: the value of the cafe's realtime push variable, and the bus
 * event that marks the live tab and the floating icon. timestamp is in milliseconds, as decimal
 * text.
 */
public class LiveAlarmMessage {
    public String nickName;
    public String title;
    public boolean isFirst;
    /**
     * Decimal text of milliseconds, e.g. "1500" is 1.5 seconds.
     */
    public String timestamp;

    public LiveAlarmMessage(String nickName, String title, boolean isFirst, String timestamp) {
        this.nickName = nickName;
        this.title = title;
        this.isFirst = isFirst;
        this.timestamp = timestamp;
    }

    /**
     * Builds a new object rather than calling super.clone, so the class needn't implement
     * Cloneable. The strings are shared.
     */
    @Override
    public LiveAlarmMessage clone() {
        return new LiveAlarmMessage(nickName, title, isFirst, timestamp);
    }
}
