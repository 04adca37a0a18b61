/*
 * Drives posting tasks through the Step phases: start enters a task at PHOTO_UPLOAD, runStep makes
 * the worker for the current phase and runs it on the AsyncTask thread pool, and the worker
 * reports back through onStepCompleted, onStepFailed, onTaskDone or onProgress. The tasks map
 * holds each live task by id and the running map holds its current worker; both entries are
 * removed on failure, success or cancel. Each state change is posted to the event bus as a
 * MootUploaderEvent.
 */
package com.naver.plug.moot.sos;

import android.os.AsyncTask;

import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.sos.entity.PhotoPostStepData;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.posting.AbstractPostingWorker;
import com.naver.plug.moot.sos.posting.ApiCallWorker;
import com.naver.plug.moot.sos.posting.PhotoWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a posting task step by step: the photo upload, then the write or edit call. A step whose
 * worker finds nothing to do is skipped. The progress and the end go out as MootUploaderEvent on
 * the event bus.
 */
public class MootStepwiseTaskService {
    private static final MootStepwiseTaskService INSTANCE = new MootStepwiseTaskService();

    private final Map<String, AbstractPostingWorker> running = new HashMap<>();
    private final Map<String, StepBaseData> tasks = new HashMap<>();

    public static MootStepwiseTaskService getInstance() {
        return INSTANCE;
    }

    /** Starts a post's task; a post without photos goes with an empty photo map. */
    public void start(PhotoPostStepData data) {
        data.phase = Step.PHOTO_UPLOAD;
        tasks.put(data.getTaskId(), data);
        post(MootUploaderEvent.BROAD_TYPE.GOING, data, null);
        runStep(data);
    }

    public void cancel(String taskId) {
        AbstractPostingWorker worker = running.remove(taskId);
        StepBaseData data = tasks.remove(taskId);
        if (worker != null) {
            worker.cancelPosting();
            worker.cancel(true);
            post(MootUploaderEvent.BROAD_TYPE.CANCEL, data, null);
        }
    }

    public void onStepCompleted(StepBaseData data) {
        // A task already removed by cancel or by a failure is dropped here, so no later step
        // starts for it.
        if (data.phase == Step.CANCEL || !tasks.containsKey(data.getTaskId())) {
            return;
        }
        // Moves to the constant after the current one in Step's declaration order; runStep then
        // decides whether that phase has a worker.
        data.phase = Step.values()[data.phase.ordinal() + 1];
        runStep(data);
    }

    public void onStepFailed(StepBaseData data, String message) {
        running.remove(data.getTaskId());
        tasks.remove(data.getTaskId());
        post(MootUploaderEvent.BROAD_TYPE.ERROR, data, message);
    }

    public void onTaskDone(StepBaseData data) {
        running.remove(data.getTaskId());
        tasks.remove(data.getTaskId());
        post(MootUploaderEvent.BROAD_TYPE.SUCCESS, data, null);
    }

    public void onProgress(StepBaseData data, int percent, int done, int total) {
        post(MootUploaderEvent.BROAD_TYPE.GOING, data, null);
    }

    private void runStep(StepBaseData data) {
        // A step whose worker's validateStatus finds nothing to do is skipped in place; the first
        // worker with work is started and the loop returns, and a phase that is neither step ends
        // the loop with nothing started.
        while (data.phase == Step.PHOTO_UPLOAD || data.phase == Step.API_CALL) {
            AbstractPostingWorker worker = data.phase == Step.PHOTO_UPLOAD ? new PhotoWorker(this) : new ApiCallWorker(this);
            if (worker.validateStatus(data)) {
                running.put(data.getTaskId(), worker);
                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                return;
            }
            data.phase = Step.values()[data.phase.ordinal() + 1];
        }
    }

    private static void post(MootUploaderEvent.BROAD_TYPE type, StepBaseData data, String message) {
        // Only PostingStepData reaches the event; any other step data goes out as null.
        EventBus.post(new MootUploaderEvent(type, data instanceof PostingStepData ? (PostingStepData) data : null, message));
    }
}
