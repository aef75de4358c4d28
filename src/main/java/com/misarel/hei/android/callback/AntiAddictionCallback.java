package com.misarel.hei.android.callback;

/**
 * 防沉迷回调
 */
@SuppressWarnings("EmptyMethod")
public interface AntiAddictionCallback {
    /**
     * 发送邮箱验证码回调
     */
    void onGetEmailCode(int code, String msg, long expireTime, long resendTime);

    /**
     * 获取邮箱回调
     */
    void onGetMail(int code, String msg, String mail);

    /**
     * 查询用户是否符合成人标准回调
     */
    void onQueryAge(int code, String msg, boolean isAdult, String ageInfo);

    /**
     * 设置防沉迷标签回调
     */
    void onReportUserAge(int code, String msg, boolean isAdult, String ageInfo);

    /**
     * 校验PIN回调
     */
    void onVerifyPin(int code, String msg);

    /**
     * 保存PIN回调
     */
    void onSavePin(int code, String msg, String pin);

    /**
     * 重置PIN回调
     */
    void onResetPin(int code, String msg, String pin);

    /**
     * 返回用户账号所在地区
     *
     * @param type   类型
     * @param level  级别
     * @param region 地区
     * @param value  结果
     */
    void onFetchUserRegionInfo(int code, String msg, int type, int level, String region, boolean value);

}
