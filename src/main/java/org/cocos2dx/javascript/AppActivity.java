package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.game.platform.Platform;
import com.taltevel.helper.PluginInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity the script runs in: it hands itself to the JS bridge and the channel SDK, and forwards its
 * lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first. The bridge and the plugin get the activity only after the
        // Cocos2dx activity is set up.
        Platform.initPlatform(this);
        PluginInterface.getInstance().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Goes straight to PluginInterface, not through Platform, so it is not wrapped against a
        // missing plugin.
        PluginInterface.getInstance().onNewIntent(intent);
    }

    // Platform forwards these to the plugin that the script's initSDK creates; before that call there is none,
    // and the event has no one to reach (Platform throws NullPointerException then).
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Platform.onResume();
        } catch (NullPointerException beforeInitSDK) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Platform.onPause();
        } catch (NullPointerException beforeInitSDK) {
        }
    }

    @Override
    protected void onDestroy() {
        // Only a NullPointerException is swallowed. Any other exception from Platform still
        // propagates.
        super.onDestroy();
        try {
            Platform.onDestroy();
        } catch (NullPointerException beforeInitSDK) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before initSDK are dropped, like the lifecycle events above.
        try {
            Platform.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException beforeInitSDK) {
        }
    }
}
