package com.misarel.hei.android.view.passport;

import android.content.Context;

import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.List;

/**
 * @api {CLASS} PassportContract 通行证契约类
 * @apiGroup passport
 */
public interface PassportContract {

    /**
     * View side of the passport dialog. The presenter reports loading state, countdowns, lists and
     * messages back through these methods.
     */
    interface IHePassportDialogView {

        void showLoading();

        void hideLoading();

        Context getViewContext();

        /**
         * countDown is in seconds, as it is for the mobile and forget-password countdowns below.
         */
        void goEmailCode(String email, String password, int codeLength, int countDown);

        void popBack();

        void renderOtherLogins(PassportLoginType currentLoginType, List<PassportLoginType> data);

        void closeDialog();

        /**
         * 渲染国家列表
         *
         * @param heCountryInfoList 国家列表
         */
        void renderCountryList(List<HeCountryInfo> heCountryInfoList, int currentCountryPos);

        /**
         * 开始倒计时
         *
         * @param countDown 倒计时的秒数
         */
        void startMobileCountDown(int codeLength, int countDown);

        /**
         * 开始倒计时
         *
         * @param countDown 倒计时的秒数
         */
        void startForgetCountDown(int codeLength, int countDown);

        void toast(String msg);

    }

    /**
     * Presenter for the passport pages. Besides the login calls, it holds the privacy-check flag
     * and the DcLoginCategory used for statistics. Pages use the one-argument dcLogin for "before"
     * steps, and the three-argument form for "after" steps with a result and message such as
     * "failed" and "history click <channel>". The mobile page must call getCountryInfoList before
     * its buttons can use a country.
     */
    interface HePassportPresenter {

        /**
         * 获取所有登录渠道
         */
        void getOtherLoginMethod(String channelName);

        /**
         * 能否显示
         */
        boolean isHasLoginTypeList(String channelName);

        /**
         * 销毁
         */
        void onDestroy();

        /**
         * 通过邮箱登录
         *
         * @param email    邮箱
         * @param password 密码
         */
        void loginByEmail(String email, String password);

        /**
         * 通过手机号登录
         *
         * @param phone 手机号
         * @param code  验证码
         */
        void loginByMobile(String phone, String code);

        /**
         * 通过邮箱注册
         *
         * @param email    邮箱
         * @param password 密码
         * @param code     验证码
         */
        void registerByEmail(String email, String password, String code);

        /**
         * 获取手机号验证码
         *
         * @param phone       手机
         * @param countryCode 国家
         */
        void getCodeByMobile(String phone, String countryCode);

        /**
         * 获取邮箱验证码
         *
         * @param email    邮箱
         * @param password 密码
         */
        void getCodeByEmail(String email, String password);

        /**
         * 获取忘记密码验证码
         *
         * @param email 邮箱
         */
        void getForgetCodeByEmail(String email);

        /**
         * 通过邮箱重置密码
         *
         * @param email  邮箱
         * @param code   验证码
         * @param newPwd 新密码
         * @param cnfPwd 确认密码
         */
        void getRestPwdByEmail(String email, String code, String newPwd, String cnfPwd);

        /**
         * 获取本地手机号
         */
        boolean checkShanYan();

        /**
         * 获取国家列表
         */
        void getCountryInfoList();

        /**
         * 获取用户协议的链接
         */
        String getAgreementUrl();

        /**
         * 获取隐私协议的链接
         */
        String getPrivacyUrl();

        /**
         * 是否勾选隐私
         */
        boolean isCheckPrivacy();

        /**
         * 设置是否勾选隐私
         */
        void setCheckPrivacy(boolean isCheckPrivacy);

        /**
         * 获取弹窗宽度
         */
        int getDialogWidth(Context context,String channel);

        /**
         * 获取弹窗高度
         */
        int getDialogHeight(Context context, String channel);

        /**
         * 历史登录
         */
        void historyLogin(HeLoginRecord heLoginRecord);

        //statistics

        /**
         * 统计方式
         */
        HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory();

        /**
         * 操作来源
         */
        void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory);

        /**
         * 统计
         */
        void dcLogin(String step);

        /**
         * 统计
         */
        void dcLogin(String step, String result, String msg);
    }
}
