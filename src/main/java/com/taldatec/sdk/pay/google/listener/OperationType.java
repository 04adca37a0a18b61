/*
 * Outcome constants: 1 success, 2 failed, 3 cancel; implicitly static final.
 */
package com.taldatec.sdk.pay.google.listener;

public interface OperationType {

    int SUCCESS = 1;

    int FAILED = 2;

    int CANCEL = 3;

}
