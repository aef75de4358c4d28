package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 账号状态回调接口
 */
@SuppressWarnings("EmptyMethod")
public interface HeSDKAccountListener extends AntiAddictionCallback {
    /**
     * 账号登录失败
     */
    int ACCOUNT_CODE_FAILED = 0;
    /**
     * 账号登录成功
     */
    int ACCOUNT_CODE_SUCCESS = 1;
    /**
     * 账号登录取消
     */
    int ACCOUNT_CODE_CANCEL = 2;

    /**
     * 绑定账号未登录
     */
    int ACCOUNT_BINDCODE_NOLOGIN = 3;
    /**
     * 绑定账号错误
     */
    int ACCOUNT_BINDCODE_ERROR = 4;
    /**
     * 实名认证信息错误
     */
    int ACCOUNT_REAL_NAME_ERROR = 5;

    /**
     * 登录回调
     *
     * @param code     0 失败，1 成功，2 取消
     * @param userInfo 用户信息
     * @param msg      返回的失败或成功信息
     */
    void onLogin(int code, UserInfo userInfo, String msg);

    /**
     * 切换SDK账号回调
     */
    void onSwitchSDKAccount(int code, UserInfo userInfo, String msg);

    /**
     * 注销登录回调
     */
    void onLogout(int code, String msg, String channelName);

    /**
     * 获取手机验证码后的回调
     *
     * @param code         返回code
     * @param msg             返回的失败信息
     * @param coolDownSeconds 下次可发送验证码时间
     * @param codeLength      验证码长度
     */
    void OnFetchMobileCode(int code, String msg, int coolDownSeconds, int codeLength);

    /**
     * Same argument order as onLogin (code, userInfo, msg), while onBindAccount puts msg before
     * userInfo. Implementers and callers match these arguments by position, so the order must be
     * kept.
     */
    void onSwitchAccount(int code, UserInfo userInfo, String msg);

    /**
     * 绑定成功之后的回调
     *
     * @param code     返回code
     * @param msg      msg
     * @param userInfo userInfo
     */
    void onBindAccount(int code, String msg, UserInfo userInfo);

    /**
     * 防沉迷限制通知回调
     */
    void onLimitNotify(AntiAddictInfo limitInfo);
}
