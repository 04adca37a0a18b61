/*
 * Holds shared SDK settings: the server host name, three timeouts each set to 60, a region enum,
 * and the client-side error codes and texts that CallBackImpl reports.
 */
package com.taldatec.http;

public class Config {
    public static enum Channel {
        CHINA, AMERICA, KOREA, JAPAN, SOUTHEAST_ASIA, OTHER
    }

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String HOSTNAME = "sdk-host.example";

    public static final int CONNECT_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 60;

    /**
     * 客户端本地定义的ERROR_CODE
     */
    public static final int ERROR_NO_NETWORK_CODE = -1001;
    public static final int ERROR_TIMEOUT_CODE = -1002;
    public static final int ERROR_NULL_CODE = -1003;
    public static final int ERROR_PARSER_CODE = -1004;

    public static String ERROR_NO_NETWORK_MSG = "无网络";
    public static String ERROR_TIMEOUTL_MSG = "网络连接超时";
    public static String ERROR_NULL_MSG = "返回值为空";
    public static String ERROR_PARSER_MSG = "数据解析异常";
}
