/*
 * Stand-in for the upload library's (S.O.S) cancel listener. The stand-in's uploads are not cancelled,
 * so it is never called.
 */
package com.campmobile.core.sos.library.task.listener;

public interface UploadCancelListener {
    void onUploadCanceled(String localPath);
}
