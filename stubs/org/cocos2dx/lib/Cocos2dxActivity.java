// Stand-in for the Cocos2d-x engine's activity base (org.cocos2dx.lib.Cocos2dxActivity): no GL view and no
// script engine here, so the GL thread is the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
