/*
 * Endpoint URLs for customer service and the account passport API. The passport URLs are static
 * finals built from AppEnvironment.BASE_URL, so each is fixed when this class is first loaded. If
 * that happens before initEnvironment sets BASE_URL, they keep only the path that starts with
 * /overseaPassport.
 */
package com.taldatec.abroad.config;

/**
 * The two customer-service URLs are absolute and do not depend on BASE_URL; every other constant
 * does.
 */
public class Contants {

    /**
     * 获取客服问题
     */
    public static final String GET_QUESTION_URL = "http://api.service-host.example/union_myz2/customer/listQueryGameQuestions.php?";

    /**
     * 提交客服问题
     */
    public static final String SEND_QUESTION_URL = "http://api.service-host.example/union_myz2/customer/insertQuestionFromClient.php?";

    /**
     * 发送验证码接口
     */
    public static final String SEND_VERIFICATIONCODE_URL = AppEnvironment.BASE_URL +
            "/overseaPassport/sendVerificationCode.do?";

    /**
     * 注册接口
     */
    public static final String REGISIT_USER_URL = AppEnvironment.BASE_URL + "/overseaPassport/registerUser.do?";

    /**
     * 登录接口
     */
    public static final String LKACCOUNT_LOGIN_URL =AppEnvironment.BASE_URL+"/overseaPassport/login.do?";

    /**
     * 校验验证码接口
     */
    public static final String CHECK_VERIFICATION_URL = AppEnvironment.BASE_URL +
            "/overseaPassport/validateVerificationCode.do?";

    /**
     * 重置密码接口
     */
    public static final String RESET_PASSWORD_URL = AppEnvironment.BASE_URL +
            "/overseaPassport/resetPasswordByVerificationCode.do?";

    /**
     * 更新密码
     */
    public static final String UPDATE_PASSWORD_URL = AppEnvironment.BASE_URL + "/overseaPassport/updatePassportPwd" +
            ".do?";

    /**
     * 获取账号信息
     */
    public static final String GET_ACCOUNT_BY_ID = AppEnvironment.BASE_URL + "/overseaPassport/getAccountById.do?";

    /**
     * 绑定 LK 账号
     */
    public static final String TOURIST_BIND_LK_URL = AppEnvironment.BASE_URL + "/overseaPassport/bindPassportName.do?";

    /**
     * 游客绑定第三方账号
     */
    public static final String TOURIST_BIND_THIRD_URL = AppEnvironment.BASE_URL + "/overseaPassport/bindFacebookSEA" +
            ".do";


}
