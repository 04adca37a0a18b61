/*
 * Sends the final post request once media uploads are done. validateStatus accepts only live
 * photo-post data, and doInBackground builds an edit request when the post already has a number,
 * or a write request otherwise. The outcome arrives through callbacks: success marks the data
 * DONE, copies the server's post keys into the post and tells the service the task is done, while
 * failure reports the step as failed.
 */
package com.naver.plug.moot.sos.posting;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoPostStepData;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

/**
 * Api 요청을 전송한다
 */
public class ApiCallWorker extends AbstractPostingWorker {

    private static final Logger logger = Logger.getLogger("ApiCallWorker");

    /**
     * The same step data as currentData, held as PostingStepData to reach its post.
     */
    private PostingStepData apiData;

    /**
     * Set once in doInBackground, so running the worker again does not send a second request.
     */
    private MootRequest<MootResponses.MootPostingResult> apiRequest;

    public ApiCallWorker(MootStepwiseTaskService service) {
        super(service, Step.API_CALL);
    }

    @Override
    public boolean validateStatus(StepBaseData data) {
        logger.debug(":::PostingWorker : ApiCallWorker valifyStatus");
        // Stored before any check, so currentData is replaced even when validation fails.
        this.currentData = data;

        if (currentData == null) {
            return false;
        }

        // Cancelled or finished tasks are not sent again.
        if (currentData.phase == Step.CANCEL || currentData.phase == Step.DONE) {
            return false;
        }

        if (!(currentData instanceof PhotoPostStepData)) {
            return false;
        }

        apiData = (PostingStepData) currentData;

        return true;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... params) {

        logger.debug(":::PostingWorker : ApiCallWorker start -> %s (phase:%s)"
                , currentData.getTaskId(), currentData.phase.name());

        Post post = apiData.getPost();

        if (apiRequest == null) {
            // A non-zero post number means the post already exists and is edited. Zero means a new
            // post is written in the lounge and board.
            if (post.getPostNo() != 0) {
                apiRequest = MediaRequestSender.editPost(
                        post.getLoungeNo(),
                        post.getBoardNo(),
                        post.getPostNo(),
                        post,
                        result -> onApiResponse(result, true),
                        error -> onApiError(error)
                );
            } else {
                apiRequest = MediaRequestSender.writePost(
                        post.getLoungeNo(),
                        post.getBoardNo(),
                        post,
                        result -> onApiResponse(result, false),
                        error -> onApiError(error)
                );
            }
        }

        logger.debug(":::PostingWorker : ApiCallWorker run thread -> %s", currentData.getTaskId());
        // Returns at once without waiting; the result is delivered later through onApiResponse or
        // onApiError.
        return currentData;
    }

    private void onApiResponse(MootResponses.MootPostingResult result, boolean modify) {
        logger.debug("response");
        // Marked DONE before the keys are copied, so validateStatus rejects this data if it comes
        // back.
        currentData.phase = Step.DONE;
        if(currentData instanceof PostingStepData) {
            // 새로 생성된 post 의 키값을 전달함
            if(result != null && result.data != null) {
                ((PostingStepData)currentData).getPost().setBoardNo(result.data.getPostKey().getBoardNo());
                ((PostingStepData)currentData).getPost().setPostNo(result.data.getPostKey().getPostNo());
                ((PostingStepData)currentData).getPost().setLoungeNo(result.data.getPostKey().getLoungeNo());
            }
            ((PostingStepData)currentData).setModified(modify);
        }

        service.onTaskDone(currentData);
    }

    private void onApiError(PlugError error) {
        logger.debug("========= error : %s", error.errorMessage);
        // The server's error message is passed to the service as the failure reason.
        service.onStepFailed(currentData, error.errorMessage);
    }

    @Override
    public void releaseResources() {

    }
}
