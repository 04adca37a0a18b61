/*
 * Stand-in for the upload library's (S.O.S) named environments.
 */
package com.campmobile.core.sos.library.common;

import com.campmobile.core.sos.library.model.Environment;

public final class Environments {
    public static final Environment RELEASE = new Environment("RELEASE");
    public static final Environment STAGE = new Environment("STAGE");
    public static final Environment DEV = new Environment("DEV");

    private Environments() {
    }
}
