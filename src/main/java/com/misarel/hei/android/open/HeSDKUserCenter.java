/*
 * Static entry point for the account features: each public method logs its call and hands the work
 * to one of the account, cube, binding, overseas anti-addiction or user-info helper singletons.
 * login and switchAccount run the same dispatch on the login type and differ only in the analytics
 * category they pass. Both reset the temporary user to the requested type before starting a flow.
 * The listener set through setListener is handed to four helpers, so their results all reach the
 * same callback.
 */
package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.account.HeSDKAbroadAntiAddictionHelper;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;

public class HeSDKUserCenter {
    private static final String TAG = "[HeSDKUserCenter] ";

    /**
     * Singletons are fetched once, when the class is initialised, and are shared by every static
     * method below.
     */
    private static final HeSDKAccountHelper helper = HeSDKAccountHelper.getInstance();
    private static final HeSDKCubeHelper cubeHelper = HeSDKCubeHelper.getInstance();
    private static final HeSDKAbroadAntiAddictionHelper abroadAntiAddictionHelper =
            HeSDKAbroadAntiAddictionHelper.getInstance();
    private static final HeSDKAccountBindHelper bindHelper = HeSDKAccountBindHelper.getInstance();
    private static final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    /**
     * 可以不同登录渠道统一监听
     */
    public static void setListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + "The setListener method is called ...");
        // The same listener goes to the account, cube, binding and overseas anti-addiction
        // helpers, so results from any of these flows reach one callback.
        helper.setAccountListener(listener);
        cubeHelper.setAccountListener(listener);
        bindHelper.setAccountListener(listener);
        abroadAntiAddictionHelper.setAccountListener(listener);
    }

    public static void login(Activity activity, String type) {
        HeLog.d(TAG + "The login method is called, login type: " + type);
        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        // The temporary user is reset to the requested type before the helper flow starts.
        HeSDKUserInfoManager.getInstance().initTempUser(type);
        // "mobile" and "onekey" share the mobile flow. Any other unlisted value, for example
        // "google", falls to the generic helper.login, which is not given the type. If a null type
        // reaches the switch, it throws NullPointerException.
        switch (type) {
            case "mobile":
            case "onekey":
                helper.loginByMobile(activity, category);
                break;
            case "email":
                helper.loginByEmail(activity, category);
                break;
            case "guest":
                helper.loginByGuest(activity, category);
                break;
            default:
                helper.login(activity, category);
                break;
        }
    }

    public static void bindAccount(Activity activity, String type) {
        HeLog.d(TAG + "The bindAccount method is called, login type: " + type);
        // The enum name is compared on the constant side, so a null type fails both checks and is
        // passed on to bindAccount unchanged.
        if (HeLoginChannel.mobile.name().equals(type)) {
            HeSDKAccountBindHelper.getInstance().bindMobile(activity);
        } else if (HeLoginChannel.email.name().equals(type)) {
            HeSDKAccountBindHelper.getInstance().bindByEmail(activity);
        } else {
            HeSDKAccountBindHelper.getInstance().bindAccount(activity, type);
        }
    }

    public static void bindEmailAccount(Activity activity, String type) {
        HeLog.d(TAG + "The bindEmailAccount method is called, login type: " + type);
        // Unlike bindAccount, this always takes the email path and forwards the caller's type to
        // the two-argument bindByEmail.
        HeSDKAccountBindHelper.getInstance().bindByEmail(activity, type);
    }

    public static boolean isLogin() {
        HeLog.d(TAG + "The isLogin method is called ...");
        // Reads the login flag of the user object that HeSDKUserInfoManager currently holds.
        return HeSDKUserInfoManager.getInstance().getUser().isLogin();
    }

    public static void switchAccount(Activity activity, String type) {
        HeLog.d(TAG + "The changeAccount method is called, login type: " + type);
        // This matches login except for the SWITCH category, which lets analytics tell an account
        // change apart from a first login.
        HeSDKUserInfoManager.getInstance().initTempUser(type);
        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.SWITCH;
        switch (type) {
            case "mobile":
            case "onekey":
                helper.loginByMobile(activity, category);
                break;
            case "email":
                helper.loginByEmail(activity, category);
                break;
            case "guest":
                helper.loginByGuest(activity, category);
                break;
            default:
                helper.login(activity, category);
                break;
        }
    }

    public static void logout(Activity activity, String type, boolean force) {
        HeLog.d(TAG + "The logout method is called ..." + type);
        // The type and force flag are passed through unchanged. The one-argument overload below
        // calls a separate helper method instead.
        helper.logout(activity, type, force);
    }

    public static void logout(Activity activity) {
        HeLog.d(TAG + "The logout method is called ...");
        helper.logout(activity);
    }

    public static void submitUserInfo(Activity activity, UserInfo userInfo) {
        // A null userInfo logs as an empty string but is still forwarded to submitUser.
        HeLog.d(TAG + "The sumbitUser method is called, the user information: "
                + (userInfo == null ? "" : userInfo.toJson()));
        userInfoManager.submitUser(activity, userInfo);
    }

    /**
     * 防沉迷查询上报接口
     */
    public static void getVerifiedInfo(Activity activity, boolean isLog, ChannelSDKVerifiedCallback channelSDKVerifiedCallback, HeSdkVerifiedCallBack heSdkVerifiedCallBack) {
        HeLog.d(TAG + "The getVerifiedInfo ");
        // Both callbacks go to the cube helper; isLog is forwarded with them.
        HeSDKCubeHelper.getInstance().getVerifiedInfo(activity, isLog, channelSDKVerifiedCallback, heSdkVerifiedCallBack);
    }

    public static void reportAntiAddictExecute() {
        HeLog.d(TAG + "The reportAntiAddictExecute ");
        HeSDKCubeHelper.getInstance().reportAntiAddictExecute();
    }

    /**
     * 获取 User 对象
     */
    public static UserInfo getUser() {
        UserInfo userInfo = HeSDKUserInfoManager.getInstance().getUser();
        // A null user is logged as an empty string and returned as null.
        HeLog.d(TAG + "The getUser method is called, the user information: " + (userInfo == null ? "" : userInfo.toJson()));
        return userInfo;
    }
}
