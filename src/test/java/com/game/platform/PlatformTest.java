package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** The start's path: the game activity hands itself to the bridge, the script's initSDK is answered. */
    @Test
    public void initSdkFromTheGameActivityAnswersInitBack() {
        GameHost host = new GameHost();
        host.openGame();
        Platform.initSDK();
        host.settle(5000);
        // The failure message is the whole evaluated list, so a miss shows what the bridge was
        // given.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.toString(),
                Cocos2dxJavascriptJavaBridge.evaluated.contains("cc.initBack('success')"));
    }

    /** Backslashes are escaped before quotes, line breaks become \n and \r, null arrives as the text null. */
    @Test
    public void jsCallKeepsTheValueInsideTheStringLiteral() {
        GameHost host = new GameHost();
        host.openGame();
        Platform.jsCall("loginBack", "a\\'b\r\nc");
        Platform.jsCall("loginBack", null);
        host.settle(1000);
        // Worked example: a, backslash, quote, b, CR, LF, c arrives as 'a\\\'b\r\nc', so the quote
        // still closes nothing.
        assertEquals("cc.loginBack('a\\\\\\'b\\r\\nc')\ncc.loginBack('null')\n", host.newAnswers());
    }
}
