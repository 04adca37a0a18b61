/*
 * Holds string keys shared across the code: channel and game identifiers, the name of a .cfg file,
 * and dotted property-style keys for language, debug mode, an Adjust token, a platform public key,
 * and login and pay URLs. Each URL key has a separate .debug counterpart.
 */
package com.taltevel.constant;

public class Constant {
    public static final String CHANNEL_ID = "channelId";
    public static final String CHANNEL_NAME = "channelName";
    public static final String CHANNEL_VERSION = "channelVersion";
    public static final String GAME_ID = "gameId";

    public static final String CONFIG_FILE = "lk_abroad.cfg";
    public static final String LANGUAGE = "language";
    public static final String DEBUG = "debug";
    public static final String LOGIN_URL = "login.url";
    public static final String LOGIN_URL_DEBUG = "login.url.debug";

    public static final String PAY_URL = "pay.url";
    public static final String PAY_URL_DEBUG = "pay.url.debug";

    public static final String ADJUST_TOKEN = "adjust.token";
    public static final String PLATFORM_PUBLIC_KEY = "platform.public.key";

    public static final String SHOW_PROGRESS = "showProgress";
}
