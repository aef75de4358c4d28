/*
 * Lets the logged-in user attach another login to the account in one of three ways: a mobile
 * number through the mobile dialog, an email or other passport account through the passport
 * screens, or another channel by logging in to it and posting its token to the user center. Every
 * path starts with checkLogin, which records the bind channel name in HeSDKBuilder and rejects a
 * logged-out user or the current channel. Every result here goes through onBind, which writes a DC
 * bind record using that stored name and then tells the listener.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

/**
 * Binds a mobile number, an email account or another channel's account to the logged-in user.
 * Results reach onBindAccount: 1 bound, 0 failed, 2 cancelled, 3 not logged in, 4 already this
 * account.
 */
public class HeSDKAccountBindHelper {

    private static final String TAG = "[HeSDKAccountBind] ";
    /**
     * Set through setAccountListener; while it is null, results are still recorded in analytics
     * but reach no caller.
     */
    private HeSDKAccountListener _listener;
    private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily and exactly once under the JVM's class-initialisation lock.
     */
    private static class Holder {
        private static final HeSDKAccountBindHelper INSTANCE = new HeSDKAccountBindHelper();
    }

    private HeSDKAccountBindHelper() {
    }

    public static HeSDKAccountBindHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void setAccountListener(HeSDKAccountListener listener) {
        _listener = listener;
    }

    /**
     * Mobile number and code in the SDK's mobile dialog.
     */
    public void bindMobile(Activity activity) {
        if (!checkLogin(HeLoginChannel.mobile.name())) {
            return;
        }
        // After checkLogin passes, this method calls no onBind; the mobile dialog flow carries the
        // bind from here.
        HeSDKAccountHelper.getInstance().loginMobileDialog(activity, HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }

    public void bindByEmail(Activity activity) {
        bindByEmail(activity, HeLoginChannel.email.name());
    }

    /**
     * The passport screens in bind mode, opening on the screen of the given type.
     */
    public void bindByEmail(Activity activity, String type) {
        // A null or empty type falls back to email; for example, bindByEmail(activity, "") opens
        // the passport screens with channel name "email".
        String channelName = TextUtils.isEmpty(type) ? HeLoginChannel.email.name() : type;
        if (!checkLogin(channelName)) {
            return;
        }
        HePassportDialogActivity.openLoginDialog(activity, channelName, HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false, "", false);
    }

    /**
     * Logs in to the other channel, then binds its account to the current user (api/safeBind).
     */
    public void bindAccount(final Activity activity, final String type) {
        if (!checkLogin(type)) {
            return;
        }
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(type);
        // A type with no adapter, or an adapter without an account part, fails with code 0 before
        // any DC record or channel login.
        if (channelAdapter == null || channelAdapter.getAccountAdapter() == null) {
            onBind(0, "未找到绑定渠道: " + type, null);
            return;
        }
        // This DC record marks the start of the channel login; the matching after record is
        // written by onBind.
        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), type, userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getBefore(), "", "success");
        // Read before the login starts and kept final so the login callback can pass it to
        // safeBind.
        final String channelAppId = channelAdapter.getAccountAdapter().getChannelAppId();
        channelAdapter.getAccountAdapter().login(activity, false, type, new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String token, String uid, String extras) {
                safeBind(activity, type, channelAppId, token, uid, extras);
            }

            @Override
            public void onSwitch(String token, String uid, String extras) {
                // A switch is handled like a login: either one passes the new channel's token, uid
                // and extras on to safeBind.
                safeBind(activity, type, channelAppId, token, uid, extras);
            }

            @Override
            public void onLimitNotify(AntiAddictInfo info) {
                if (_listener != null) {
                    _listener.onLimitNotify(info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Code 1 from the channel counts as the user cancelling. It goes to loginCancel
                // with the BIND category instead of onBind, so no failed bind record is written
                // here.
                if (code == 1) {
                    HeSDKAccountHelper.getInstance().loginCancel(HeSDKAnalyticHelper.DcLoginCategory.BIND);
                } else {
                    onBind(0, msg, null);
                }
            }
        });
    }

    /**
     * Posts the current user's channel, uid and hei token together with the new channel's uid and
     * token, using the init iv and secret. On success, the answer becomes a new UserInfo tagged
     * with the bound channel, and the current user object is not changed.
     */
    private void safeBind(Activity activity, final String type, String channelAppId, String token, String uid, String extras) {
        UserInfo user = userInfoManager.getUser();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("channelName", user.getFrom());
        parameter.add("channelUid", user.getChannelUid());
        parameter.add("heiToken", user.getHeiToken());
        parameter.add("bindChannelName", type);
        parameter.add("bindChannelUid", uid);
        parameter.add("bindChannelToken", token);
        // channelAppId and extraParams are added only when non-empty, so the request carries no
        // blank values for them.
        if (!TextUtils.isEmpty(channelAppId)) {
            parameter.add("channelAppId", channelAppId);
        }
        if (!TextUtils.isEmpty(extras)) {
            parameter.add("extraParams", extras);
        }
        HeSDKUserCenterHelper.getInstance().bindUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                HeLog.d(TAG + "safeBind " + type + ": " + code + ", " + msg);
                if (code == ResultCode.SUCCESS) {
                    // getUserInfo builds a fresh object, leaving the temp and current users as
                    // they are.
                    UserInfo bound = userInfoManager.getUserInfo(msg);
                    bound.setFrom(type);
                    onBind(1, "success", bound);
                } else {
                    onBind(0, msg, null);
                }
            }
        });
    }

    /**
     * Only a logged-in user can bind, and not to the channel it is logged in with.
     */
    private boolean checkLogin(String channelName) {
        // The name is stored before any check, because onBind reads it back for the DC record even
        // when this check fails.
        HeSDKBuilder.getInstance().setBindChannelName(channelName);
        UserInfo user = userInfoManager.getUser();
        if (!user.isLogin()) {
            onBind(HeSDKAccountListener.ACCOUNT_BINDCODE_NOLOGIN, "未登录，无法绑定", null);
            return false;
        }
        // For example, bindAccount(activity, "mobile") after a mobile login stops here with
        // ACCOUNT_BINDCODE_ERROR.
        if (TextUtils.equals(channelName, user.getFrom())) {
            onBind(HeSDKAccountListener.ACCOUNT_BINDCODE_ERROR, "不可绑定当前登录账号", null);
            return false;
        }
        return true;
    }

    private void onBind(int code, String msg, UserInfo userInfo) {
        // The after record counts only code 1 as "success". Any other code, including the
        // not-logged-in and same-account codes, is recorded as "failed".
        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(),
                userInfoManager.getUser().getChannelUid(), userInfo == null ? "" : userInfo.getChannelUid(),
                DcStep.LOGIN_CHANNEL.getAfter(), msg, code == 1 ? "success" : "failed");
        if (_listener != null) {
            _listener.onBindAccount(code, msg, userInfo);
        }
    }
}
