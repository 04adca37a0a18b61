/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the library's environment setting (kept, nothing is contacted).
 */
package com.naver.kaleido;

public class KaleidoConfig {
    static String environment = "development";

    public static void setEnvironment(String environment) {
        KaleidoConfig.environment = environment;
    }
}
