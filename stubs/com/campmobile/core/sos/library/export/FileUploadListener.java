/*
 * Stand-in for the upload library's (S.O.S) listener of one file's upload; called on the main thread.
 */
package com.campmobile.core.sos.library.export;

public interface FileUploadListener {
    /** The server took the file and gave it this id. */
    void onUploadSuccess(String fileId);

    void onUploadFailure(String message);
}
