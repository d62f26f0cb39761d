/*
 * Groups int and string codes into nested classes for pay type, pay platform, verification-code
 * purpose and login type.
 */
package com.synono.sdk.openapi.base.open.config;

/**
 * 类描述：类型等常量
 */
public class TypeConstants {

    /**
     * These numbers differ from PayInfo's PAYTYPE constants: web pay is 2 here but 3 there, and
     * mini program pay is 3 here but 4 there.
     */
    public static final class PayType {
        /**
         * 原始调用支付类型
         */
        public static final int PAY_TYPE_OF_ORIGINAL = 1;

        /**
         * 浏览器支付
         */
        public static final int PAY_TYPE_OF_WEB = 2;

        /**
         * 小程序支付
         */
        public static final int PAY_TYPE_OF_MINIPROGRAM = 3;

    }


    /**
     * The platforms are the strings "1" and "2", not ints, so compare them with equals rather than
     * ==.
     */
    public static final class PayPlatform{
        /**
         * 微信支付
         */
        public static final String PAY_PLATFORM_OF_WX = "1";

        /**
         * 支付宝支付
         */
        public static final String PAY_PLATFORM_OF_ALIPAY = "2";

    }

    /**
     * The purposes are numbered 1 to 4, one for each verification-code use.
     */
    public static final class Purpose{
        /**
         * 发送验证码类型：绑定手机
         */
        public static final int PURPOSE_SEND_CODE_FOR_MOBILE_BINDING = 1;

        /**
         * 发送验证码类型：手机登录
         */
        public static final int PURPOSE_SEND_CODE_FOR_MOBILE_LOGIN = 2;

        /**
         * 发送验证码类型：手机注册
         */
        public static final int PURPOSE_SEND_CODE_FOR_MOBILE_REGISTER = 3;

        /**
         * 发送验证码类型：找回密码
         */
        public static final int PURPOSE_SEND_CODE_FOR_FIND_PASSWORD = 4;
    }

    /**
     * The codes run from 2 to 7 and are not declared in numeric order; no login type here uses 1.
     */
    public static final class LoginType{
        /**
         * 账号登录
         */
        public static final int LOGIN_TYPE_IS_ACCOUNT = 4;

        /**
         * 手机号登录
         */
        public static final int LOGIN_TYPE_IS_MOBILE = 5;

        /**
         * 临时账号登录
         */
        public static final int LOGIN_TYPE_IS_TEMP_ACCOUNT = 6;

        /**
         * 微信登录
         */
        public static final int LOGIN_TYPE_IS_WX = 2;

        /**
         * QQ登录
         */
        public static final int LOGIN_TYPE_IS_QQ = 3;

        /**
         * 设备号登录
         */
        public static final int LOGIN_TYPE_IS_DEVICE_ID = 7;
    }

}
