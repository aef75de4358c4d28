/*
 * Lists the passport login channels and screens. Each constant has a channel name, icon and name
 * resource ids, and an isLoginChannel flag. getLoginType maps a stored channel name back to its
 * constant.
 */
package com.misarel.hei.android.view.passport;

import com.misarel.hei.core.R;

/**
 * @api {ENUM} PassportLoginType 通行证登录类型
 * @apiGroup passport
 */
public enum PassportLoginType {

    /**
     * -1 stands for no resource; NONE has neither an icon nor a name, and HISTORY has no name.
     */
    NONE("", -1, -1, false),
    EMAIL("email", R.drawable.onekey_email, R.string.he_passport_login_name_email, true),
    MOBILE("mobile", R.drawable.onekey_mobile, R.string.he_passport_login_name_mobile, true),
    WECHAT("wechat", R.drawable.onekey_wechat, R.string.he_passport_login_name_wechat, true),
    QQ("qq", R.drawable.onekey_qq, R.string.he_passport_login_name_qq, true),
    WEIBO("weibo", R.drawable.onekey_weibo, R.string.he_passport_login_name_weibo, true),
    GOOGLE("google", R.drawable.onekey_google, R.string.he_passport_login_name_google, true),
    /**
     * Has its own channel name but shares GOOGLE's icon and name.
     */
    GOOGLE_PLAY("googleplay", R.drawable.onekey_google, R.string.he_passport_login_name_google, true),
    FACEBOOK("facebook", R.drawable.onekey_facebook, R.string.he_passport_login_name_facebook, true),
    TWITTER("twitter", R.drawable.onekey_twitter, R.string.he_passport_login_name_twitter, true),
    /**
     * Reuses the mobile icon and name but is not flagged as a login channel.
     */
    SHAN_YAN("shanyan", R.drawable.onekey_mobile, R.string.he_passport_login_name_mobile, false),
    HISTORY("history",  R.drawable.onekey_email, -1, false),
    EMAIL_CODE("email_code", R.drawable.onekey_email, R.string.he_passport_login_name_email, false),
    GUEST("guest", R.drawable.onekey_guest, R.string.he_passport_login_name_guest, true),

    EMAIL_REGISTER("email_register", R.drawable.onekey_email, R.string.he_passport_login_name_email, false),
    EMAIL_FORGET("email_forget", R.drawable.onekey_email, R.string.he_passport_login_name_email, false);

    private final String channelName;
    private final int loginIcon;
    private final int loginName;
    /**
     * True for the selectable channels and false for NONE, SHAN_YAN, HISTORY and the email
     * sub-screens.
     */
    private final boolean isLoginChannel;

    PassportLoginType(String channelName, int loginIcon, int loginName, boolean isLoginChannel) {
        this.channelName = channelName;
        this.loginIcon = loginIcon;
        this.loginName = loginName;
        this.isLoginChannel = isLoginChannel;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public int getLoginName() {
        return loginName;
    }

    public boolean isLoginChannel() {
        return isLoginChannel;
    }

    public static PassportLoginType getLoginType(String channelName) {
        // Scans in declaration order and compares case-insensitively, so "Google" gives GOOGLE and
        // "" gives NONE. An unknown name returns null, and a null argument throws
        // NullPointerException.
        for (PassportLoginType value : PassportLoginType.values()) {
            if (channelName.equalsIgnoreCase(value.getChannelName())) {
                return value;
            }
        }
        return null;
    }
}
