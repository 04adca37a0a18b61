package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.core.api.request.Request;

import java.io.File;

/**
 * The signed-in member's profile requests as the lounge's profile edit makes them.
 */
public class MootRequests {

    /** The profile info the upload starts from. */
    public static Request<Responses.ProfileInfo> getInstance() {
        // Delegates, so the profile info comes from GET /cafe/profile-info.
        return UserRequests.getInstance();
    }

    /** Uploads the member's new profile image; the answer tells where it is served. */
    public static Request<ImageUploadResponse> uploadProfileImage(Responses.ProfileInfo profileInfo, File file) {
        // Same path as UserRequests.uploadProfileImage; only the answer class differs.
        return RequestBuilders.COMMON.upload("/members/me/profile-image", file, ImageUploadResponse.class);
    }
}
