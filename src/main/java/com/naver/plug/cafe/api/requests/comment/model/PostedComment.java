package com.naver.plug.cafe.api.requests.comment.model;

import android.text.TextUtils;

import com.naver.plug.core.model.BaseModel;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A comment or a reply as the server sends it. A root comment is its own parent
 * (parentCommentNo == commentNo) and may carry its latest replies.
 */
public class PostedComment extends BaseModel {
    public int articleId;
    public int commentNo;
    public int parentCommentNo;
    public String userId;
    public String userIdNo;
    public String userName;
    public String profileImage;
    public long writeDate;
    public boolean deleted;
    public int replyCount;
    public int lastReplyPage;
    private String content;
    /** language of the text when it is not the cafe's own */
    private String language;
    private String mentionedUserIdNo;
    private String mentionedUserName;
    private List<PostedComment> replies;

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isReply() {
        // A parent of 0 also counts as a root. For example, commentNo 7 with parent 7 or 0 is a
        // root, while commentNo 7 with parent 3 is a reply.
        return parentCommentNo != 0 && parentCommentNo != commentNo;
    }

    public boolean isRootComment() {
        return !isReply();
    }

    public List<PostedComment> getReplies() {
        // Never null, so callers can loop without a check. The empty list is immutable.
        return replies == null ? Collections.<PostedComment>emptyList() : replies;
    }

    public String getContent() {
        return content;
    }

    /** The text to translate: set only when it is written in another language than the device's. */
    public String getTranslationSource() {
        // Language codes are compared as given, e.g. "fr" against the device's "en". A missing
        // language means no translation.
        if (TextUtils.isEmpty(language) || language.equals(Locale.getDefault().getLanguage())) {
            return null;
        }
        return content;
    }

    /** Put before a translated text, e.g. "[fr] ". */
    public List<String> getTranslationPrefixes() {
        // Empty exactly when there is no translation source, so both methods agree on when to
        // translate.
        if (getTranslationSource() == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList("[" + language + "] ");
    }

    public int getLastReplyPage() {
        return lastReplyPage;
    }

    public String getMentionedUserIdNo() {
        return mentionedUserIdNo;
    }

    public String getMentionedUserName() {
        return mentionedUserName;
    }
}
