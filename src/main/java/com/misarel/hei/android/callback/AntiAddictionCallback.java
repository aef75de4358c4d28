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
    void onQueryAge(int code, String msg, boolean parentalControls, String remainingMonthlyAmount);

    /**
     * 设置防沉迷标签回调
     */
    void onReportUserAge(int code, String msg, boolean parentalControls, String remainingMonthlyAmount);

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
     * @param age        年龄
     * @param limitedAge 限制年龄
     * @param country    地区
     * @param isReported 是否已上报年龄
     */
    void onFetchUserRegionInfo(int code, String msg, int age, int limitedAge, String country, boolean isReported);

}
