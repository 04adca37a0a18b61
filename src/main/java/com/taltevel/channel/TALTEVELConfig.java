/*
 * Relative endpoint paths for the passport and charge servers, to be joined to a base URL;
 * PlatformState appends PREAPAY and PAYCONSUME to the configured pay URL and posts to REMAINTIME.
 */
package com.taltevel.channel;

public class TALTEVELConfig {
    public static final String LOGIN = "/overseaPassport/login.do?";
    public static final String REGISTER = "/overseaPassport/registerUserJp.do?";
    public static final String BIND_FB = "/overseaPassport/registerRelevancePassport.do?";
    public static final String BIND_FBNew = "/overseaPassport/bindFacebookSEA.do?";
    public static final String CheckPassportName="/overseaPassport/checkPassportName.do?";
    public static final String BIND_LK = "/overseaPassport/modifyUserNameSEA.do";
    public static final String PREAPAY = "/lk-oversea-charge/preChargeGoogle/google";
    public static final String PAYCONSUME = "/lk-oversea-charge/googleChargeV3/zhz/google";
    public static final String CHECK_HASFB ="";
    public static final String REMAINTIME = "/overseaPassport/remainTime.do";
}
