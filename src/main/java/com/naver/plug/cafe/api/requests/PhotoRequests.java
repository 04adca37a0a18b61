package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.responses.UploadedPhoto;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;

import java.io.File;

/**
 * Uploads a post's photo to the upload URL the lounge handed out with its key.
 */
public class PhotoRequests {

    public static Request<UploadedPhoto> uploadPhoto(MootResponses.MootPhotoUploadKeyResponse uploadKey, File file) {
        // The handed-out URL is used as is. Only a value starting with "/" gets COMMON's prefix.
        return RequestBuilders.COMMON.upload(uploadKey.data.uploadUrl, file, UploadedPhoto.class);
    }
}
