/*
 * Uploads a post's new local photos before the post is sent. validateStatus drops missing or empty
 * files and counts those left. doInBackground first asks for an upload key, and when it arrives
 * each photo file is uploaded with that key. Every success swaps the photo's local path for the
 * server URL, reports progress, and completes the step once the count reaches the total. Any
 * failure reports the step as failed with an empty message. releaseResources cancels outstanding
 * uploads, and clearing the request list also stops uploads that have not started yet.
 */
package com.naver.plug.moot.sos.posting;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.PhotoRequests;
import com.naver.plug.cafe.api.responses.UploadedPhoto;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoPostStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 이미지를 서버에 업로드한다
 */
public class PhotoWorker extends AbstractPostingWorker {

    private static final Logger logger = Logger.getLogger("PhotoWorker");

    /**
     * currentData cast to photo-post data, set by validateStatus.
     */
    private PhotoPostStepData photoData;

    // 사진을 업로드하기 위해 넘겨야 하는 인증키 값을 업로드키 api 로 받아온다.
    private MootRequest<MootResponses.MootPhotoUploadKeyResponse> uploadKeyRequest;
    /**
     * Key returned by the server and passed with every photo upload.
     */
    MootResponses.MootPhotoUploadKeyResponse uploadKeyResponse;
    /**
     * Created in onPreExecute and set to null on cancel. A null list makes uploadPhotos do
     * nothing.
     */
    private List<Request<? extends Response>> pendingRequests;

    /**
     * Counted in validateStatus; uploadedPhotos rises with each successful upload and drives
     * progress and completion.
     */
    private int totalPhotos = 0;
    private int uploadedPhotos = 0;

    public PhotoWorker(MootStepwiseTaskService service) {
        super(service, Step.PHOTO_UPLOAD);
    }

    @Override
    public boolean validateStatus(StepBaseData data) {
        logger.debug(":::PostingWorker : PhotoWorker valifyStatus");
        this.currentData = data;

        if (currentData == null) {
            return false;
        }

        if (!(currentData instanceof PhotoPostStepData)) {
            return false;
        }

        this.photoData = (PhotoPostStepData) currentData;

        // Keyed by photo id. Entries are removed from this map, so the step data itself loses the
        // dropped photos.
        Map<String, Post.Content.Photo> photosToUpload = photoData.getPhotos();

        if (photosToUpload == null || photosToUpload.size() < 1) {
            return false;
        }

        // Checked after the photo map, so a cancelled task with no photos also returns false.
        if (currentData.phase == Step.CANCEL) {
            return false;
        }

        // The iterator's remove is used so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<String> photoIds = photosToUpload.keySet().iterator(); photoIds.hasNext(); ) {
            Post.Content.Photo photo = photosToUpload.get(photoIds.next());
            // Only new photos are checked and counted; existing ones stay in the map untouched.
            if (photo != null && photo.isNew()) {
                File file = new File(photo.getImageUrl());

                if (file.exists()) {
                    if (file.length() <= 0) {
                        String message = String.format("PhotoWorker::FileSize = 0, %s", photo.getImageUrl());
                        logger.error(message, new Throwable(message));
                        // Zero-byte files are logged and removed so they are not counted toward
                        // the total.
                        photoIds.remove();
                        continue;
                    }

                    totalPhotos++;
                } else {
                    // A path with no file behind it is removed silently.
                    photoIds.remove();
                }
            }
        }

        // Passes only when at least one new photo remains, which also keeps updateProgress from
        // dividing by zero.
        return totalPhotos >= 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the list exists before any upload
        // callback can fire.
        pendingRequests = new ArrayList<>();
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... params) {

        logger.debug(":::PostingWorker : PhotoWorker start -> %s (phase:%s)"
                , currentData.getTaskId(), currentData.phase.name());

        // - get upload key from sever
        if (uploadKeyRequest == null) {
            // The key is requested only once per worker. Uploads start from its response callback,
            // not from this thread.
            uploadKeyRequest = MediaRequestSender.requestPhotoUploadKey(
                    response -> {
                        uploadKeyResponse = response;
                        uploadPhotos();
                    },
                    error -> handleException(currentData, null)
            );
        }

        return currentData;
    }

    final void uploadPhotos() {
        if (pendingRequests == null) {
            return;
        }

        // Every remaining photo is visited, including ones that are not new.
        for (final Map.Entry<String, Post.Content.Photo> element : photoData.getPhotos().entrySet()) {

            final Post.Content.Photo photo = element.getValue();

            // upload-api 로 업로드 요청
            File file = new File(photo.getImageUrl());

            // File.length returns 0 for a path that does not exist, so non-local entries such as
            // already-uploaded URLs are skipped here and never counted.
            if (file.length() <= 0) {
                String message = String.format("PhotoUploadWorker::Failure FileSize=0, %s", photo);
                logger.error(message, new Throwable(message));
                continue;
            }

            Request<UploadedPhoto> request = PhotoRequests.uploadPhoto(uploadKeyResponse, file);

            request.execute(GlinkSdk.getContext(), new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    handleUploadResponse((UploadedPhoto) response);
                }

                public void handleUploadResponse(UploadedPhoto response) {
                    // Counted before the photo is updated, so progress is reported even if the
                    // response below is incomplete.
                    uploadedPhotos++;
                    updateProgress();

                    String url = response.url;

                    // The local path is replaced by the server URL, which later steps send as part
                    // of the post.
                    photo.setImageUrl(url);
                    photo.setMetadata(new PhotoMetadata(response.width, response.height));

                    // Completes once the count matches the total. For 3 photos, progress goes 33,
                    // 66, 100 and the third success completes the step.
                    if (totalPhotos == uploadedPhotos) {
                        service.onStepCompleted(currentData);
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                    // Each failing upload reports failure separately; the other uploads keep
                    // running.
                    handleException(currentData, null);
                }
            });

            // Tracked so cancelRequests can stop it later.
            pendingRequests.add(request);
        }
    }

    private void updateProgress() {
        // Integer percentage: 1 of 3 gives 100 / 3 = 33.
        int progress = uploadedPhotos * 100 / totalPhotos;
        service.onProgress(currentData,  progress, uploadedPhotos, totalPhotos);
    }

    private void cancelRequests() {
        if (pendingRequests != null) {
            for (Request<? extends Response> request : pendingRequests) {
                request.cancel();
            }
            // Cleared so a late upload-key response finds no list and starts no uploads.
            pendingRequests = null;
        }
    }

    @Override
    public void releaseResources() {
        cancelRequests();
    }
}
