/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the Android context holder handed to KaleidoManager.init.
 */
package com.naver.kaleido;

import android.app.Application;

public class AndroidContext {
    final Application application;

    public AndroidContext(Application application) {
        this.application = application;
    }
}
