package com.naver.plug.moot.sos.posting;

import android.os.AsyncTask;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

/**
 * 크게 두 부분으로 구성된다.
 * 1. 이미지/영상 과 같은 미디어를 각각의 전송방식 규약에 따라 서버에 업로드하는 부분과
 * 2. 그렇게 업로드된 이미지/영상 및 글 내용 등을 최종 Api로 전송해서 포스팅 등을 수행하는 부분이다.
 *
 */
public abstract class AbstractPostingWorker extends AsyncTask<StepBaseData, Void, StepBaseData> {
    private static final Logger logger = Logger.getLogger("AbstractPostingWorker");


    protected MootStepwiseTaskService service;
    protected StepBaseData currentData;

    protected final Step step;

    /**
     * currentData stays null until a subclass's validateStatus sets it, so cancelPosting needs
     * validateStatus to have run first.
     */
    AbstractPostingWorker(MootStepwiseTaskService service, Step step) {
        this.service = service;
        this.step = step;
    }

    public abstract boolean validateStatus(StepBaseData data);

    protected abstract void releaseResources();

    public void cancelPosting() {
        logger.debug(":::PostingWorker : cancel -> %s -> %s", currentData.getTaskId(), currentData.phase);
        // The phase is set to CANCEL before releasing resources, so later phase checks see the
        // task as cancelled.
        currentData.phase = Step.CANCEL;
        releaseResources();
    }

    void handleException(StepBaseData data, Exception e) {
        // A null exception is reported with an empty message.
        handleError(data, e != null ? e.getMessage() : "");
    }

    private void handleError(StepBaseData data, String message) {
        service.onStepFailed(data, message);
        logger.debug(":::PostingWorker : handleError -> %s -> %s (%s)", data.getTaskId(), data.phase, message);
    }
}
