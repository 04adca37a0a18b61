package com.naver.plug.cafe.api.response;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.model.BaseModel;

/**
 * A photo or a video attached to an article (GET /media/images, /media/videos), or the video of a
 * home banner. The boolean of the media methods picks the full media (true: the photo itself, the
 * playable video) or its thumbnail (false).
 */
public class ArticleMedia extends BaseModel {
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    public int articleId;
    public int attachId;
    public String type;
    public String subject;
    public String imageUrl;
    public String thumbnailUrl;
    public String vid;
    public String logoImage;
    public String videoUrl;
    public String errorMessage;

    /** The banner's video (or image) as a media, or null when the banner has neither. */
    public static ArticleMedia fromBanner(Responses.BannersResponse.HomeBanner banner) {
        // A banner with neither a video id nor an image gives null rather than an empty media.
        if (banner == null || (TextUtils.isEmpty(banner.videoId) && TextUtils.isEmpty(banner.imageUrl))) {
            return null;
        }
        ArticleMedia media = new ArticleMedia();
        media.articleId = banner.articleId;
        media.subject = banner.title;
        // The video id wins when both are set; the image then only serves as the video's logo and
        // thumbnail.
        if (TextUtils.isEmpty(banner.videoId)) {
            media.type = TYPE_IMAGE;
            media.imageUrl = banner.imageUrl;
            media.thumbnailUrl = banner.imageUrl;
        } else {
            media.type = TYPE_VIDEO;
            media.vid = banner.videoId;
            media.logoImage = banner.imageUrl;
            media.thumbnailUrl = banner.imageUrl;
        }
        return media;
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    /**
     * True when there is nothing to open: for the article, no article; for the viewer, neither a
     * photo nor a video. The callers open only on false.
     */
    public boolean canOpen(boolean forArticle) {
        if (forArticle) {
            // An articleId of 0 or below counts as no article.
            return articleId <= 0;
        }
        // A video needs its vid and a photo needs its imageUrl; a thumbnail alone never makes the
        // media openable.
        return isVideo() ? TextUtils.isEmpty(vid) : TextUtils.isEmpty(imageUrl);
    }

    public boolean hasVideoUrl(boolean full) {
        return isVideo() && !TextUtils.isEmpty(getVideoUrl(full));
    }

    public String getVideoUrl(boolean full) {
        // Only the full media has a video URL; false always gives null.
        return full ? videoUrl : null;
    }

    public boolean hasError(boolean full) {
        return !TextUtils.isEmpty(getErrorMessage(full));
    }

    /** The server's message for a media that can't be shown (e.g. a video still being encoded). */
    public String getErrorMessage(boolean full) {
        // false always gives null, so thumbnails never report an error.
        return full ? errorMessage : null;
    }

    public Uri getImageUri() {
        // For a video the image is its logo, not its thumbnail.
        String url = isVideo() ? logoImage : imageUrl;
        return url == null ? null : Uri.parse(url);
    }

    public String getThumbnailUrl() {
        // Tries thumbnailUrl first, then the logo for a video or the photo for an image.
        return thumbnailUrl != null ? thumbnailUrl : isVideo() ? logoImage : imageUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArticleMedia)) {
            return false;
        }
        ArticleMedia media = (ArticleMedia) other;
        // Only these fields are compared. Subject, thumbnail, logo, videoUrl and error message are
        // ignored.
        return articleId == media.articleId && attachId == media.attachId && TextUtils.equals(type, media.type)
                && TextUtils.equals(vid, media.vid) && TextUtils.equals(imageUrl, media.imageUrl);
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields equals compares, so equal media hash alike.
        int hash = articleId * 31 + attachId;
        hash = hash * 31 + (type == null ? 0 : type.hashCode());
        hash = hash * 31 + (vid == null ? 0 : vid.hashCode());
        return hash * 31 + (imageUrl == null ? 0 : imageUrl.hashCode());
    }
}
