/*
 * Holds fixed startup settings: a numeric appid and a JSON text, app_data, which
 * Platform.getStartupData hands to the game unchanged.
 */
package com.game.platform;

public class PlatformConfig {
    public static int appid = 0;
    /**
     * Built by concatenation. The boolean false is spliced in, so the text ends with DEBUG: false.
     */
    public static String app_data =
            "{\"pf\": \"langanghgzhzxjp\", "
                    + "\"historyPrefix\": \"langanghgzhz\", "
                    + "\"pft\": \"langang\", "
                    + "\"apiPath1\": \"http://cdn1.game-host.example/cgame/channel/xjp/zhz_xjp_mini.json\", "
                    + "\"apiPath2\": \"http://cdn2.game-host.example/cgame/channel/xjp/zhz_xjp_mini.json\", "
                    + "\"apiPath3\": \"http://203.0.113.10/cgame/channel/xjp/zhz_xjp_mini.json\", "
                    + "\"apiPathNum\" : 1, "
                    + "\"login_by_sdk\" : true, "
                    + "\"DEBUG\": " + false + "}";

}
