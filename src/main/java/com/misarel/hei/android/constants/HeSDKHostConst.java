/*
 * Holds base URL strings for config, payment, login, password-recovery, censor, anti-addiction,
 * push and support hosts, grouped by comments into test, overseas and mainland-China sets. Every
 * value is a plain compile-time constant, so callers choose a host by referring to the constant
 * directly. The mainland set has no anti-addiction entry, and only the overseas set has more than
 * one config host.
 */
package com.misarel.hei.android.constants;

public class HeSDKHostConst {

    //--------------------测试服---------------------------
    /**
     * 测试服
     */
    public static final String CONFIG_TEST                  = "https://dyconfig.games.example/";
    /**
     * The ANTI_ADDICTION constants, unlike the others, end without a trailing slash, so a path
     * appended to them needs its own leading slash.
     */
    public static final String PAYMENT_TEST                 = "http://gts.games-net.example:8090/";
    public static final String LOGIN_TEST                   = "http://account-master-tp.games-cn.example/";
    public static final String LOGIN_FORGET_TEST            = "http://accounth5-tp.games-cn.example/";
    public static final String CENSOR_TEST                  = "https://censor.games.example/";
    public static final String ANTI_ADDICTION_TEST          = "https://antiaddiction-tp.games-cn.example";
    public static final String PUSH_TEST                    = "http://pushdev-tp.games-cn.example/";

    //-------------------------海外服---------------------------------------
    public static final String CONFIG_US                    = "https://dyconfig.games.example/";
    public static final String CONFIG_SG                    = "https://dyconfigsg.games.example/";
    public static final String CONFIG_KO                    = "https://dyconfigkr.games-kr.example/";
    public static final String PAYMENT_OVERSEA              = "https://pay.games.example/";
    public static final String LOGIN_OVERSEA                = "https://account.games.example/";
    public static final String LOGIN_FORGET_OVERSEA         = "https://heweb.games.example/";
    public static final String CENSOR_OVERSEA               = "https://censor.games.example/";
    public static final String ANTI_ADDICTION_OVERSEA       = "https://anti-addiction-sg.games.example";
    public static final String PUSH_OVERSEA                 = "https://push-oversea.games.example/";
    public static final String SUPPORT_OVERSEA              = "https://client-support.games.example/";

    //-------------------------------------------中国大陆服-------------------------------------------
    public static final String CONFIG_CN                    = "https://dyconfigcn.games-cn.example/";
    public static final String PAYMENT_CN                   = "https://webpay2.games-cn.example/";
    public static final String LOGIN_CN                     = "https://accountcn.games-cn.example/";
    public static final String LOGIN_FORGET_CN              = "https://heweb.games-cn.example/";
    public static final String CENSOR_CN                    = "https://censor.games-cn.example/";
    public static final String PUSH_CN                      = "https://pushcn.games.example/";
    public static final String SUPPORT_CN                   = "https://client-support.games-cn.example/";
}
