/*
 * Holds one chat message of a streaming session as a response object that can also be passed
 * between Android components in a Parcel. The Parcel constructor and writeToParcel must keep the
 * same field order, because a Parcel is read back strictly in the sequence it was written. copy
 * builds a separate instance from those same seven fields. getType turns the raw type string into
 * the MessageType enum.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.api.Response;

public class ChattingMessage extends Response implements Parcelable {
    public boolean deleted;
    public String streamingMessageId;
    public String profileImageUrl;
    public String nickName;
    public boolean own;
    public String userId;
    public String contents;
    private String streamingMessageType;

    public ChattingMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; own travels as a byte, where
     * any non-zero value means true.
     */
    protected ChattingMessage(Parcel in) {
        this.profileImageUrl = in.readString();
        this.streamingMessageType = in.readString();
        this.nickName = in.readString();
        this.streamingMessageId = in.readString();
        this.own = in.readByte() != 0;
        this.userId = in.readString();
        this.contents = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.profileImageUrl);
        dest.writeString(this.streamingMessageType);
        dest.writeString(this.nickName);
        dest.writeString(this.streamingMessageId);
        dest.writeByte((byte) (this.own ? 1 : 0));
        dest.writeString(this.userId);
        dest.writeString(this.contents);
    }

    /**
     * The new instance shares the same String references rather than duplicating them, which is
     * harmless because Strings are immutable.
     */
    public ChattingMessage copy() {
        ChattingMessage chattingMessage = new ChattingMessage();
        chattingMessage.profileImageUrl = profileImageUrl;
        chattingMessage.streamingMessageType = streamingMessageType;
        chattingMessage.nickName = nickName;
        chattingMessage.streamingMessageId = streamingMessageId;
        chattingMessage.own = own;
        chattingMessage.userId = userId;
        chattingMessage.contents = contents;
        return chattingMessage;
    }

    public static final Parcelable.Creator<ChattingMessage> CREATOR = new Creator<ChattingMessage>() {
        @Override
        public ChattingMessage createFromParcel(Parcel in) {
            return new ChattingMessage(in);
        }

        @Override
        public ChattingMessage[] newArray(int size) {
            return new ChattingMessage[size];
        }
    };

    /**
     * A missing or unrecognised type string resolves to UNKNOWN rather than null.
     */
    public MessageType getType() {
        return MessageType.from(streamingMessageType);
    }

    public enum MessageType {
        UNKNOWN("unknown"),
        TEXT("text"),
        REACTION("reaction");

        public final String code;

        MessageType(String code) {
            this.code = code;
        }

        /**
         * Matching is exact and case-sensitive: "reaction" gives REACTION, while "Reaction" or
         * null fails every equals check and falls through to UNKNOWN.
         */
        public static MessageType from(String code) {
            for (MessageType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
