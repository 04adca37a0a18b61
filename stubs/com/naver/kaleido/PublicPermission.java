/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): who may read and write a data type.
 */
package com.naver.kaleido;

public enum PublicPermission {
    /** everyone reads and writes */
    ALL_READ_WRITE_LOGIN_READ_WRITE,
    /** everyone reads, signed-in owners write */
    ALL_READ_LOGIN_READ_WRITE
}
