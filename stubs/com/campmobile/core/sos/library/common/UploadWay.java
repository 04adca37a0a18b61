/*
 * Stand-in for the upload library's (S.O.S) upload mode; the stand-in sends a file in one part
 * whatever the mode.
 */
package com.campmobile.core.sos.library.common;

public enum UploadWay {
    PARALLEL
}
