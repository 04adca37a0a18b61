package com.naver.plug.moot.model.lounge;

/**
 * One regional lounge of the game's community, as listed by the lounges request.
 */
public class Lounge {
    /**
     * Filled by Gson from the lounges response and read directly.
     */
    public long loungeNo;
    public String regionName;
    public String langCode;
    public String coverUrl;
}
