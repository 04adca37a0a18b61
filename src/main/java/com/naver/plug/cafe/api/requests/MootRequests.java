package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.core.api.request.Request;

import java.io.File;

/**
 * The lounge profile edit's requests: the profile info an upload needs, and the profile image
 * upload.
 */
public class MootRequests {

    public static Request<Responses.ProfileInfo> getInstance() {
        return UserRequests.getInstance();
    }

    public static Request<ImageUploadResponse> uploadProfileImage(Responses.ProfileInfo profileInfo, File file) {
        return RequestBuilders.COMMON.upload("/members/me/profile-image", file, ImageUploadResponse.class);
    }
}
