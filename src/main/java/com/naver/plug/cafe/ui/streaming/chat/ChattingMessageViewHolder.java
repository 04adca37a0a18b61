/*
 * Fills one chat row: a profile image and a single styled text built from the message. bind picks
 * the image from the message type and deleted state, or hides the image in landscape mode. It then
 * sets the text from buildContents, which colors spans according to the message type.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;

class ChattingMessageViewHolder {
    private final ImageView profileImage;
    private final TextView contentsText;

    ChattingMessageViewHolder(View root) {
        profileImage = (ImageView) root.findViewById(R.id.chatting_profile_image);
        contentsText = (TextView) root.findViewById(R.id.chatting_contents);
    }

    /**
     * forLandscapeMode receives the adapter's compact flag. REACTION loads a like icon. TEXT, and
     * any other type through the default label that falls into it, loads the default profile
     * drawable for a deleted message and the profile URL otherwise.
     */
    public void bind(Context context, ChattingMessage message, boolean forLandscapeMode) {
        if (forLandscapeMode) {
            profileImage.setVisibility(View.GONE);
        } else {
            switch (message.getType()) {
                case REACTION:
                    Glide.with(context)
                            .load(R.drawable.cf_icon_chatlike_s)
                            .into(profileImage);
                    break;

                default:
                case TEXT:
                    Glide.with(context)
                            .load(message.deleted ? R.drawable.cf_img_pfdefault : message.profileImageUrl)
                            .placeholder(R.drawable.cf_img_pfdefault)
                            .into(profileImage);
            }
        }

        contentsText.setText(buildContents(message));
    }

    /**
     * A TEXT row joins nickname and contents with a space, colors the whole line, then recolors
     * the nickname range by ownership. For example, nickname "abc" with contents "hi" gives "abc
     * hi", with the nickname span over characters 0 to 3. A null nickname becomes empty, so the
     * text starts with a space and the nickname span is empty.
     */
    private CharSequence buildContents(ChattingMessage message) {
        switch (message.getType()) {
            case TEXT:
                String nickname = "";
                SpannableStringBuilder builder;

                // A deleted message shows only a fixed string resource in a single color, without
                // its nickname or contents.
                if (message.deleted) {
                    builder = new SpannableStringBuilder(
                            GlinkSdk.getString(R.string.delete_message));
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#747474")),
                            0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    return builder;
                }

                if (message.nickName != null) {
                    nickname = message.nickName;
                }

                builder = new SpannableStringBuilder(nickname + " " + message.contents);
                builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                        0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(
                        Color.parseColor(message.own ? "#32cc42" : "#999999")),
                        0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;

            case REACTION:
                // The message contents are formatted into the like string resource, and the whole
                // result gets one color.
                builder = new SpannableStringBuilder(GlinkSdk.getString(R.string.live_chatting_message_like, new Object[]{message.contents}));
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#f1f231")),
                        0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return builder;

            case UNKNOWN:
                // Types not handled above get a fixed notice text in a single color.
                builder = new SpannableStringBuilder("현재 버전에서는 지원하지 않는 기능입니다.");
                builder.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#747474")), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return builder;

            // Any remaining type yields empty text.
            default:
                return "";
        }
    }
}
