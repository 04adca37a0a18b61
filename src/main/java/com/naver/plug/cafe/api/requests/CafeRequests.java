/*
 * Image uploads in two steps: fetch the upload info through UserRequests, then post the file to
 * its uploadUrl.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.upload.ImageUploadResult;
import com.naver.plug.core.api.request.Request;

import java.io.File;

/**
 * Image upload as the global build does it.
 */
public class CafeRequests {

    public static Request<Responses.UploadInfo> getUploadInfo() {
        return UserRequests.getUploadInfo();
    }

    public static Request<ImageUploadResult> uploadImage(Responses.UploadInfo uploadInfo, File file) {
        // A full URL passes through unchanged; a "/"-path goes through COMMON's empty prefix.
        return RequestBuilders.COMMON.upload(uploadInfo.uploadUrl, file, ImageUploadResult.class);
    }
}
