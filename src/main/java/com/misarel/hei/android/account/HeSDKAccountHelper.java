/*
 * Runs account login, channel-side account switching, account binding and logout by looking up a
 * channel adapter by name in ChannelAdapterFactory and driving its AccountAdapterBase. A typical
 * login reads the channel name from the temp user in HeSDKUserInfoManager, may end early on a
 * cached local login, asks the channel to log in, sends the channel token to the user center
 * through getUserInfoFromHei, saves the answer and reports through onLoginListener, which routes
 * to the HeSDKAccountListener by category and switch flag. Phone and email paths fall back to
 * MobileLoginDialog, HeSDKAccountActivity or HePassportDialogActivity. The static listener, the
 * isChannelSwitch flag and the temp and current users are shared by all paths, and analytics steps
 * are recorded before and after each stage.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.android.view.passport.PassportLoginType;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户登录模块
 * 模块对外接口、第三方渠道对接
 */
public class HeSDKAccountHelper {

    private static final String TAG = "[HeSDKAccount]  ";
    public static HeSDKAccountHelper instance;
    /**
     * Static, so one listener serves the whole process; it is replaced by each setAccountListener
     * call. login, loginByEmail and loginByMobile refuse to start while it is null, and
     * onLoginListener drops results while it is null.
     */
    private static HeSDKAccountListener _listener;
    /**
     * Holds the temp user, which is the login in progress, and the current user. Most flows read
     * the channel and sub-channel names from the temp user, so callers must set the temp user's
     * channel before calling a login method.
     */
    private final HeSDKUserInfoManager userInfoManager;
    /**
     * Set true by a channel onSwitch callback and false by onLogin or onFailed. login() reads it
     * only when the user-center answer arrives, and sends the final result to onSwitchAccount
     * instead of the category-based callbacks.
     */
    private boolean isChannelSwitch = false;

    /**
     * Lazy holder idiom: the JVM initialises HeSDKAccountHelperHolder, and so builds the single
     * instance, only on the first call here.
     */
    public static HeSDKAccountHelper getInstance() {
        return HeSDKAccountHelperHolder.INSTANCE;
    }

    private static class HeSDKAccountHelperHolder {

        private static final HeSDKAccountHelper INSTANCE = new HeSDKAccountHelper();
    }

    /**
     * Private so that the holder's INSTANCE is the only instance; the user info manager singleton
     * is fetched once and kept for the object's life.
     */
    private HeSDKAccountHelper() {
        userInfoManager = HeSDKUserInfoManager.getInstance();
    }

    /**
     * 设置账号回调
     *
     * @param listener 用户登录回调
     */
    public void setAccountListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        // The previous listener is overwritten, not chained, so only the latest registration
        // receives callbacks.
        _listener = listener;
    }

    /**
     * 正常登录流程
     */
    public boolean login(final Activity activity, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        //用户当前渠道
        final String _loginChannelName = userInfoManager.getTempUser().getFrom();
        // Both names are read once up front, so the log lines and analytics in the callback use
        // the values from the start of the call even if the temp user changes later.
        final String _subChannelName = userInfoManager.getTempUser().getSubChannelName();
        HeLog.d(TAG + " login, call ... dcLoginCategory = " + dcLoginCategory + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);

        // With no listener the LOGIN before step is still recorded, but onLoginListener will only
        // log a warning and drop the failure, so the caller learns of it only through the false
        // return.
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return false;
        }
        // An empty channel name on the temp user means no login method was chosen; nothing is
        // looked up and status 0 is reported.
        if (TextUtils.isEmpty(_loginChannelName)) {
            HeLog.w(TAG + " 未选择登录方式");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "未选择登录方式");
            return false;
        }

        // The adapter is chosen purely by the temp user's channel name; a null result means no
        // adapter is registered under that name.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        if (channelAdapter == null) {
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory,0,null,"未找到到登录接口，请检查配置信息");
            return false;
        }
        //检查是否能使用本地登录信息
        if (channelAdapter.getAccountAdapter() != null && channelAdapter.getAccountAdapter().useLoginCache()) {
            // When checkLocalUserInfo returns true the login is treated as handled by it, so this
            // method returns true without a channel call and without recording the LOGIN before
            // steps below.
            if (userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, _loginChannelName, _subChannelName)) {
                return true;
            }
        }

        // The LOGIN and LOGIN_CHANNEL before steps are recorded right before the channel call so
        // that each is paired with the LOGIN_CHANNEL after step written in the callback below.
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        // This callback receives both kinds of result: direct channel failures from
        // loginByPayChannel's onFailed, and the user-center answer after a channel login or
        // switch.
        loginByPayChannel(activity, dcLoginCategory, channelAdapter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " opsLogin, callback, resultCode = " + resultCode + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);
                // getUserInfoFromHei shows the loading dialog, so it is hidden here before any
                // result is reported.
                UIUtils.hideLoadingDialog(activity);
                switch (resultCode) {
                    case SUCCESS:
                        // On SUCCESS msg is the user-center response body, saved into the temp
                        // user under the channel name read at the start.
                        userInfoManager.saveUserInfo(_loginChannelName, msg);
                        // Some channels need a second fetch for user details; then the reported
                        // user is the one the adapter returns, not the temp user, and a detail
                        // failure is reported as status 0 with the adapter's error text.
                        if (channelAdapter.getAccountAdapter().needGetDetialInfo()) {
                            channelAdapter.getAccountAdapter().getUserDetialInfo(activity, userInfoManager.getTempUser(), new ChannelSDKUserDetialCallback() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                                    // isChannelSwitch is read here, after both asynchronous calls,
                                    // so a channel onSwitch sends this result to onSwitchAccount.
                                    onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfo, "");
                                }

                                @Override
                                public void onFailed(String error) {
                                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "confirm token success,but get user detial failed from channel");
                                    onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, error);
                                }
                            });
                        } else {
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                            onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfoManager.getTempUser(), "");
                        }
                        break;
                    // Status codes reported to the listener on this path: 1 success, 2 cancel, 5
                    // real-name failure and 0 for any other failure.
                    case CANCEL:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 2, null, "");
                        break;
                    case LOGIN_REAL_NAME_FAIL:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 5, null, msg);
                        break;
                    case GAME_SERVER_FAILURE:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        // A game-server failure is reported as status 0 with an empty message; the
                        // server's msg reaches only the analytics step.
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, "");
                        break;
                    case FAILED:
                    default:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, msg);
                        break;
                }
            }
        });
        // true means the channel login was started, not that it succeeded; the outcome arrives
        // later through the listener.
        return true;
    }

    /**
     * 渠道登陆接口
     *
     * @param activity 当前activity
     */
    public void loginByPayChannel(final Activity activity, final HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, final ChannelAdapterBase channelAdapter, final HeSDKNetCallback callback) {
        // The channel names come from the temp user, not from the adapter passed in, so the caller
        // must pass the adapter that matches the temp user's channel.
        final String channelName = userInfoManager.getTempUser().getFrom();
        final String subChannelName = userInfoManager.getTempUser().getSubChannelName();
        HeLog.d(TAG + " loginByPayChannel  dcLoginCategory = " + dcLoginCategory + ", channelName = " + channelName + ", subChannelName = " + subChannelName);

        AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
        // Without an account adapter the callback gets FAILED at once and no channel or
        // user-center call is made.
        if (accountAdapter == null) {
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "登录接口引入失败");
            return;
        }
        // The switch flag passed to the channel is true only for the SWITCH category; LOGIN and
        // BIND both pass false.
        accountAdapter.login(activity, dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.SWITCH, channelName, new ChannelSDKLoginCallback() {
            @Override
            public void onLimitNotify(AntiAddictInfo info) {
                HeLog.d(TAG + " 当前用户命中渠道防沉迷，返回给游戏当前防沉迷信息 ");
                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "limitNotify");
                // The caller's callback is not invoked on this path; the game gets the
                // anti-addiction info through onLimitNotify instead of a login result.
                _listener.onLimitNotify(info);
            }

            @Override
            public void onLogin(String token, String userID, String extras) {
                // A plain channel login clears any earlier switch flag, so the final result goes
                // to onLogin, onSwitchSDKAccount or onBindAccount by category.
                isChannelSwitch = false;
                HeLog.d(TAG + " " + channelName + "渠道登录成功, uid = " + userID + ", extra = " + extras);

                // dcLoginRequest returns a start time that is passed back with the after step so
                // the confirm request can be timed.
                long startTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), userID, subChannelName, "success", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, userID, token, extras, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        // The after step logs the temp user's channel uid rather than the userID
                        // given by the channel, and counts as success only when resultCode is
                        // SUCCESS and data is not empty.
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(),
                                userInfoManager.getTempUser().getChannelUid(), subChannelName,
                                (!TextUtils.isEmpty(data) && resultCode == ResultCode.SUCCESS) ? "success" : "failed", "", startTime);
                        callback.onResult(resultCode, data);
                    }
                });
            }

            @Override
            public void onSwitch(String token, String userID, String extras) {
                // A switch started from the channel's own UI sets the flag so that login() reports
                // the outcome through onSwitchAccount.
                isChannelSwitch = true;
                HeLog.d(TAG + " " + channelName + "渠道切换账号成功, uid = " + userID + ", extra = " + extras);
                long startTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), userID, subChannelName, "success", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, userID, token, extras, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(),
                                userInfoManager.getTempUser().getChannelUid(), subChannelName,
                                (!TextUtils.isEmpty(data) && resultCode == ResultCode.SUCCESS) ? "success" : "failed", "", startTime);
                        // When the switch confirm fails, a LOGIN_CHANNEL after step is recorded
                        // here before the result is passed on; login()'s callback records its own
                        // after step as well.
                        if (TextUtils.isEmpty(data) || resultCode != ResultCode.SUCCESS) {
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                        }
                        callback.onResult(resultCode, data);
                    }
                });
            }

            @Override
            public void onFailed(int error, String msg) {
                // Every channel failure clears the temp user's login flag before it is reported,
                // and is reported as a login, not as an earlier channel-side switch.
                userInfoManager.getTempUser().setLogin(false);
                isChannelSwitch = false;
                HeSDKNetCallback.ResultCode resultCode;
                // Channel error codes map to result codes: 1 becomes CANCEL with the message
                // replaced by a fixed text, 1001 becomes LOGIN_REAL_NAME_FAIL, and any other code,
                // for example 7, becomes FAILED with the channel's own msg.
                switch (error) {
                    case 1:
                        HeLog.d(TAG + " 用户取消登录 ... ");
                        resultCode = HeSDKNetCallback.ResultCode.CANCEL;
                        msg = "登录被取消";
                        break;
                    case 1001:
                        HeLog.e(TAG + " " + channelName + "渠道登录 实名认证失败或取消! errorCode = " + error + ", msg = " + msg);
                        resultCode = HeSDKNetCallback.ResultCode.LOGIN_REAL_NAME_FAIL;
                        break;
                    default:
                        HeLog.e(TAG + " " + channelName + "渠道登录失败! errorCode = " + error + ", msg = " + msg);
                        resultCode = HeSDKNetCallback.ResultCode.FAILED;
                        break;
                }
                callback.onResult(resultCode, msg);
            }
        });
    }

    /**
     * 登出接口 deleteLoginRecord 是否删除登录内容
     */
    public void logout(final Activity activity, final String _loginChannelName, boolean deleteLoginRecord) {
        HeLog.d(TAG + " logout, userId == " + userInfoManager.getUser().getUserID() + ", channelName = " + _loginChannelName);
        // The login record is removed before the local cache is reset; both happen before the
        // channel is asked to log out, so they take effect even if the channel later reports
        // failure or cancel.
        if (deleteLoginRecord) {
            userInfoManager.deleteCurrentLoginRecord();
        }
        userInfoManager.resetAllUserLocalCache(activity);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        // With no adapter for the channel, logout is done locally only and reported as status 1
        // with a fixed message naming the missing channel logout.
        if (channelAdapter == null) {
            //清除本地缓存
            userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功", _loginChannelName);
            }
            return;
        }
        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "success");
        // Logout result codes passed to the listener: 1 when the channel confirms (the user cache
        // is then cleared), 2 on cancel (cache kept), 0 on any other result, with the channel's
        // msg passed along.
        channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + errorCode + ", params = " + msg);
                int code;
                switch (resultCode) {
                    case 1:
                        //清除本地缓存
                        userInfoManager.resetUserCache();
                        code = 1;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        code = 2;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        code = 0;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), msg, "failed");
                        break;
                }
                if (_listener != null) {
                    _listener.onLogout(code, msg, _loginChannelName);
                }
            }
        });
    }

    /**
     * 登出接口
     */
    public void logout(final Activity activity) {
        // Unlike the three-argument logout, the channel comes from the current user rather than a
        // parameter, and the login record is always deleted.
        final String _loginChannelName = userInfoManager.getUser().getFrom();
        userInfoManager.deleteCurrentLoginRecord();
        userInfoManager.resetAllUserLocalCache(activity);
        HeLog.d(TAG + " logout, userId == " + userInfoManager.getUser().getUserID() + ", channelName = " + _loginChannelName);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        if (channelAdapter == null) {
            //清除本地缓存
            userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功", _loginChannelName);
            }
            return;
        }
        // The before step is recorded only when a channel adapter exists; the local-only branch
        // above records no analytics.
        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "success");
        channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + errorCode + ", params = " + msg);
                int code;
                switch (resultCode) {
                    case 1:
                        //清除本地缓存
                        userInfoManager.resetUserCache();
                        code = 1;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        code = 2;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        code = 0;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), msg, "failed");
                        break;
                }
                if (_listener != null) {
                    _listener.onLogout(code, msg, _loginChannelName);
                }
            }
        });
    }

    /**
     * 登出接口 只清除渠道登录缓存，不清除本地用户缓存
     */
    public void logout2(final Activity activity) {
        // Uses the temp user's channel and logs out of the channel only; no local cache is reset
        // and the listener is never told, the channel's answer is only logged and recorded.
        final String _loginChannelName = userInfoManager.getTempUser().getFrom();
        HeLog.d(TAG + "   _loginChannelName：" + _loginChannelName);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        if (channelAdapter != null) {
            HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "clear login cache " + _loginChannelName, "success");
            channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
                @Override
                public void onResult(int resultCode, int errorCode, String msg) {
                    HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + errorCode + ", params = " + msg);
                    HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "clear login cache " + _loginChannelName, "success");
                }
            });
        }
    }

    /**
     * 游客登录
     */
    public void loginByGuest(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        HeLog.d(TAG + " loginByGuest ");

        // Guest login records its before and after steps itself and reports synchronously; there
        // is no channel adapter and no user-center request.
        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN_CHANNEL.getBefore());
        String guestId;
        if (HeSDKBaseInfo.getInstance().isTestModule()) {
            //测试环境，随机生成游客ID
            guestId = UUID.randomUUID().toString();
        } else {
            //正式环境，使用设备AndroidId
            guestId = UDIDUtils.getAndroidId(activity);
        }
        // The same guest id is stored as both channel uid and unionid, so in test mode each guest
        // login gets a new identity while otherwise it stays tied to the device id.
        userInfoManager.getTempUser().setChannelUid(guestId);
        userInfoManager.getTempUser().setUnionid(guestId);
        userInfoManager.getTempUser().setLogin(true);
        userInfoManager.getTempUser().setFrom(HeLoginChannel.guest.name());
        // The expiry is now plus 30 days in milliseconds: 1000L * 3600 * 24 * 30 = 2,592,000,000.
        // The long literal keeps the product in long arithmetic; as an int it would exceed
        // 2,147,483,647.
        long currentTime = System.currentTimeMillis();
        // 30天有效期
        userInfoManager.getTempUser().setExpireTime(String.valueOf(currentTime + (1000L * 3600 * 24 * 30)));
        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN_CHANNEL.getAfter());
        // The temp user itself is reported as the logged-in user, with status 1.
        onLoginListener(category, 1, userInfoManager.getTempUser(), "");
    }

    /**
     * 邮箱登录
     */
    public void loginByEmail(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        String channelName = userInfoManager.getTempUser().getFrom();
        String subChannelName = userInfoManager.getTempUser().getSubChannelName();
        HeLog.d(TAG + " loginByEmail " + channelName + ", subChannelName = " + subChannelName);
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getBefore());
            onLoginListener(category, 0, null, "初始化失败");
            return;
        }

        // A cached local login ends the call here; otherwise the email flow continues in a
        // separate activity.
        if (userInfoManager.checkLocalUserInfo(activity, category, channelName, subChannelName)) {
            return;
        }

        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN_CHANNEL.getBefore());
        // The login continues in HeSDKAccountActivity, which receives the scene and the category
        // code as extras; this method returns without reporting a result. FLAG_ACTIVITY_NEW_TASK
        // starts the activity in a new task.
        Intent intent = new Intent(activity, HeSDKAccountActivity.class);
        intent.putExtra("he_login_type_goscenes", HeLoginChannel.email.name());
        intent.putExtra("he_login_category", category.getCategory());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 手机号码登录
     */
    public void loginByMobile(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category) {
        // Only the exact string "true" enables the no-SDK-mobile mode; a missing value, "TRUE" or
        // "1" all leave it false.
        String noUseSdkMobileStr = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_shanyan_no_use_sdk_mobile");
        boolean noUseSdkMobile = false;
        if (!TextUtils.isEmpty(noUseSdkMobileStr) && noUseSdkMobileStr.equals("true")) {
            noUseSdkMobile = true;
        }
        HeLog.d(TAG + " loginByPhoneNum noUseSdkMobile = " + noUseSdkMobile + ", loginChannelName = " + userInfoManager.getTempUser().getFrom() + ", subChannelName = " + userInfoManager.getTempUser().getSubChannelName());
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getBefore());
            onLoginListener(category, 0, null, "初始化失败");
            return;
        }
        String channelName;
        // Binding always goes through the OneKey channel name; other categories use whatever
        // channel the temp user holds.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == category) {
            channelName = HeLoginSubChannel.OneKey.getLowerName();
        } else {
            channelName = userInfoManager.getTempUser().getFrom();
        }
        boolean isOneKey = Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), channelName);

        // The cache check uses the OneKey sub-channel only when the channel is OneKey, and an
        // empty sub-channel otherwise.
        if (userInfoManager.checkLocalUserInfo(activity, category, channelName, isOneKey ? HeLoginSubChannel.OneKey.getLowerName() : "")) {
            return;
        }

        boolean useOneKeyHistory = Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), channelName);

        // A OneKey login with a saved login record opens the history dialog instead of the SDK
        // flow; the dialog takes over from there.
        if (userInfoManager.getLoginHistoryManager().checkLoginRecord() && useOneKeyHistory) {
            HePassportDialogActivity.openHistoryLoginDialog(activity, channelName, noUseSdkMobile);
            return;
        }
        // The chosen channel is passed as originChannelName and an empty string as the channel
        // name for the adapter; the origin decides the fallbacks inside loginByShanYan.
        loginByShanYan(activity, category, channelName, noUseSdkMobile, "");
    }

    public void loginByShanYan(final Activity activity, final HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, String originChannelName, boolean noUseSdkMobile, String channelName) {
        // The ShanYan channel is set to mobile before the temp user is read below, so any change
        // it makes is seen by the adapter lookup and the captured names.
        userInfoManager.setShanYanChannel(HeLoginChannel.mobile.name());
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(userInfoManager.getTempUser().getFrom());
        final String _loginChannelName = userInfoManager.getTempUser().getFrom();
        final String _subLoginChannelName = userInfoManager.getTempUser().getSubChannelName();
        // When no usable adapter exists, a OneKey origin opens the passport dialog (mobile on the
        // CN server node, email otherwise), no-SDK-mobile mode reports status 0, and anything else
        // resets the temp user to mobile and shows MobileLoginDialog.
        if (channelAdapter == null || !channelAdapter.getAccountAdapter().isLoginAvailable()) {
            if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {
                goPassport(activity,
                        HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? HeLoginChannel.mobile.name() : HeLoginChannel.email.name(),
                        dcLoginCategory, channelName, false, originChannelName, noUseSdkMobile);
                return;
            }
            if (noUseSdkMobile) {
                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                onLoginListener(dcLoginCategory, 0, null, "");
                return;
            }
            userInfoManager.initTempUser(HeLoginChannel.mobile.name());
            //调用弹窗手机号登录
            loginMobileDialog(activity, dcLoginCategory);
            return;
        }

        final AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();

        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        // Always a non-switch login here; channelName is empty when coming from loginByMobile and
        // is the passport source when called with one.
        accountAdapter.login(activity, false, channelName, new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String token, String userID, String extras) {
                HeLog.d(TAG + " " + _loginChannelName + "_" + _subLoginChannelName + "渠道登录成功, uid = " + userID + ", extra = " + extras);
                long startTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), userID, _subLoginChannelName, "success", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, userID, token, extras, _loginChannelName, _subLoginChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        // getUserInfoFromHei shows the loading dialog, so it is hidden before
                        // either branch reports.
                        UIUtils.hideLoadingDialog(activity);
                        if (!TextUtils.isEmpty(data) && resultCode == ResultCode.SUCCESS) {
                            //登录成功
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), HeLoginSubChannel.ShanYan.getLowerName(), "success", "", startTime);
                            // On success the server data is handed over as the login answer, with
                            // an empty unionid.
                            loginSuccessByPassport(data, "", extras, dcLoginCategory);
                        } else {
                            // Failure is reported as status 0 with a null message after both the
                            // confirm and the channel after steps are recorded.
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), _subLoginChannelName, "failed", "", startTime);
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                            //登录失败
                            onLoginListener(dcLoginCategory, 0, null, null);
                        }
                    }
                });
            }

            // Channel-side switches and anti-addiction notices are ignored on this path; no result
            // is reported for them.
            @Override
            public void onSwitch(String token, String userID, String extras) {
            }

            @Override
            public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
            }

            @Override
            public void onFailed(int error, String msg) {
                userInfoManager.getTempUser().setLogin(false);
                // Error 1 is a user cancel and goes through loginCancel; the message "switch
                // issue" opens the community issue page and reports no login result at all.
                if (error == 1) {
                    HeLog.d(TAG + " 用户取消登录 ... ");
                    loginCancel(dcLoginCategory);
                } else if ("switch issue".equals(msg)) {
                    goIssue(activity);
                } else {
                    HeLog.e(TAG + " 手机号一键登录失败或切换其他登录方式：" + msg);
                    // For a OneKey origin the failure message is treated as JSON describing what
                    // the user chose next, and parsePassportResult decides where to go.
                    if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {
                        parsePassportResult(msg, activity, dcLoginCategory, originChannelName, noUseSdkMobile);
                        return;
                    }

                    if (noUseSdkMobile) {
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, 0, null, msg);
                        return;
                    }
                    //一键登录失败，调用弹窗手机号登录
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                    // The failed attempt is closed with LOGIN_CHANNEL and LOGIN after steps, the
                    // temp user is reset to mobile and a fresh pair of before steps opens the
                    // dialog attempt, so each attempt has its own pair.
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getAfter(), "failed", msg);
                    userInfoManager.initTempUser(HeLoginChannel.mobile.name());
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());

                    loginMobileDialog(activity, dcLoginCategory);
                }
            }
        });


    }

    /**
     * msg is read as a JSON object into a map. A map with a non-null loginType and mode "switch"
     * means the user picked another method; anything else, including text that does not parse, is
     * treated as a plain failure.
     */
    private void parsePassportResult(String msg, Activity activity, HeSDKAnalyticHelper.DcLoginCategory category, String originChannelName, boolean noUseSdkMobile) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> map = JsonUtils.fromJson(msg, type);
        boolean goPassport = false;
        if (map != null && map.containsKey("loginType") && map.get("loginType") != null) {
            goPassport = true;
        }

        // Example: {"loginType":"email","mode":"switch","privacy_checked":true} opens the email
        // passport dialog; a loginType other than mobile or email makes goPassport return false
        // and falls to the branch below.
        if (goPassport && map.containsKey("mode") && "switch".equals(map.get("mode"))) {
            String channelName = (String) map.get("loginType");
            boolean checked = false;
            if (map.containsKey("privacy_checked") && map.get("privacy_checked") != null) {
                // The value is unboxed straight to boolean, so privacy_checked is expected to be a
                // JSON boolean.
                checked = (boolean) map.get("privacy_checked");
            }
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "shanyan click " + channelName);
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getAfter(), "failed", "shanyan click " + channelName);

            // The passport source is SHAN_YAN unless a login record exists, in which case it is
            // HISTORY.
            PassportLoginType passportLoginType = PassportLoginType.SHAN_YAN;
            if (userInfoManager.getLoginHistoryManager().checkLoginRecord()) {
                passportLoginType = PassportLoginType.HISTORY;
            }

            if (!goPassport(activity, channelName, category, passportLoginType.getChannelName(), checked, originChannelName, noUseSdkMobile)) {
                // For a non-passport channel, an unticked privacy box only shows a toast and ends
                // the flow; when ticked, the chosen channel is stored for binding or as the
                // ShanYan channel and the normal login() is run again.
                if (!checked) {
                    //隐私政策提示
                    Toast.makeText(activity, RRUtils.stringTo(activity, R.string.he_passport_privacy_error_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (category == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(channelName);
                } else {
                    userInfoManager.setShanYanChannel(channelName);
                }
                login(activity, category);
            }
        } else {
            //手机号一键登录失败
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
            // Plain failures close the attempt with after steps and fall back to the mobile
            // passport dialog with an empty source and the privacy box unticked.
            HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getAfter(), "failed", msg);
            //一键登录失败，调用手机号登录
            goPassport(activity, HeLoginChannel.mobile.name(), category, originChannelName, noUseSdkMobile);
        }
    }

    /**
     * Opens the passport dialog with an empty source and the privacy box not ticked.
     */
    private boolean goPassport(Activity activity, String channelName, HeSDKAnalyticHelper.DcLoginCategory category, String originChannelName, boolean noUseSdkMobile) {
        return goPassport(activity, channelName, category, "", false, originChannelName, noUseSdkMobile);
    }

    /**
     * Only mobile and email are accepted; any other channel returns false with no side effects so
     * the caller can choose another path.
     */
    private boolean goPassport(Activity activity, String channelName, HeSDKAnalyticHelper.DcLoginCategory category, String source, boolean privacyChecked, String originChannelName, boolean noUseSdkMobile) {
        if (!Objects.equals(HeLoginChannel.mobile.name(), channelName) && !Objects.equals(HeLoginChannel.email.name(), channelName)) {
            return false;
        }

        // Binding stores the channel on the builder; other categories store it as the passport
        // channel on the user info manager, before the dialog opens.
        if (category == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            HeSDKBuilder.getInstance().setBindChannelName(channelName);
        } else {
            userInfoManager.setPassportChannel(channelName);
        }
        HePassportDialogActivity.openLoginDialog(activity, channelName, category, source, privacyChecked, originChannelName, noUseSdkMobile);
        return true;
    }

    private void goIssue(Activity activity) {
        // The community app id is read from the assets config, with a separate key for the CN
        // server node and for other nodes.
        String key = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ?
                "gsp_android_community_appid" : "gsp_android_community_oversea_appid";
        String appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, key);
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // The device's Android id is sent as both role id and uid, since no game role exists
        // before login.
        params.put("roleid", UDIDUtils.getAndroidId(activity));//角色id
        params.put("rolesid", "0");//登录区服
        params.put("lt", userInfoManager.getTempUser().getFrom());//lt值
        params.put("pf", HeSDKBuilder.getInstance().getDcPlatform());//平台
        params.put("uid", UDIDUtils.getAndroidId(activity));//uid
        params.put("uuid", GspMetaInfo.getInstance().getSessionUuid());//uuid
        params.put("useCommunity", false); //是否拉起社区
        params.put("useCustomerService", true);//拉起服务中心
        params.put("useRaiders", false); //拉起新手攻略
        params.put("first", "issue");//直接拉起想要去的页面
        HeSDKCommunityHelper.open(activity, params);
    }

    /**
     * 手机号弹窗登录
     */
    public void loginMobileDialog(Activity activity, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        // Binding the mobile channel is refused when the current user is already a mobile login,
        // reported as status 4 through onBindAccount.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory && Objects.equals(HeLoginChannel.mobile.name(), userInfoManager.getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            onLoginListener(HeSDKAnalyticHelper.DcLoginCategory.BIND, 4, null, "不可绑定当前登录账号");
            return;
        }
        // The before steps are recorded with dcLogin directly, using the temp user's channel and
        // sub-channel and the builder's log index.
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory, userInfoManager.getTempUser().getFrom(), userInfoManager.getTempUser().getSubChannelName(),
                DcStep.LOGIN.getBefore(), "success", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory, userInfoManager.getTempUser().getFrom(), userInfoManager.getTempUser().getSubChannelName(),
                DcStep.LOGIN_CHANNEL.getBefore(), "success", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
        final MobileLoginDialog dialog = new MobileLoginDialog(activity);
        // Not cancelable, so back and outside taps cannot dismiss it; only the close button does,
        // and that always reports a cancel.
        dialog.setCancelable(false);
        dialog.setDcLoginCategory(dcLoginCategory);
        dialog.setOnCancelClickListener(new MobileLoginDialog.onCancelClickListener() {
            @Override
            public void onCloseClick() {
                HeLog.d(TAG + " loginByPhoneNum cancel");
                //取消弹窗
                dialog.cancel();
                // The dialog is dismissed before loginCancel so the cancel result is reported once
                // the dialog is gone.
                loginCancel(dcLoginCategory);
            }
        });
        dialog.setOnConfirmclickListener(new MobileLoginDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick(String retJson, String unionid) {
                //取消弹窗
                dialog.cancel();
                // retJson and unionid come straight from the dialog and are handled like any
                // window login result.
                loginSuccess(retJson, unionid, dcLoginCategory);
            }
        });
        dialog.show();
    }

    /**
     * 回传未完成的登录、实名的取消状态
     */
    public void resumeLogin() {
        // The builder flags mark a login or real-name flow that was left open; each is answered
        // with a cancel so the game is not left waiting.
        if (HeSDKBuilder.getInstance().isResumeLogin()) {
            loginCancel(HeSDKAnalyticHelper.DcLoginCategory.LOGIN);
        }
        if (HeSDKBuilder.getInstance().isResumeName()) {
            // The real-name cancel is sent with empty strings and "-1" as they stand.
            HeSDKCubeHelper.getInstance().onNameCancel("", "", "-1");
        }
    }

    /**
     * 登录/绑定取消回调
     *
     * @param dcLoginCategory 登录/切换/绑定
     */
    public void loginCancel(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        HeLog.d(TAG + "登录取消");
        // A cancelled bind is recorded with dcBind and reported as status 2 straight to
        // onBindAccount; other categories record a LOGIN_CHANNEL after step and report status 2
        // through onLoginListener.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(), userInfoManager.getTempUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getAfter(), "绑定取消", "cancel");
            if (_listener != null) {
                _listener.onBindAccount(2, "绑定取消", null);
            }
        } else {
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "user cancel");
            onLoginListener(dcLoginCategory, 2, null, "登录取消");
        }
    }

    /**
     * 窗口登录成功回调
     */
    public void loginSuccess(String retJson, String unionid, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        // Binding leaves the current user untouched and reports a separate UserInfo built from
        // retJson. Its display name is the unionid with the phone number masked.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            // The bound account's user data is built from retJson; the new unionid and the masked
            // name are applied to it before it is reported.
            UserInfo tempUserInfo = userInfoManager.getUserInfo(retJson);
            tempUserInfo.setUnionid(unionid);
            tempUserInfo.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
            HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(), userInfoManager.getTempUser().getChannelUid(), tempUserInfo.getChannelUid(), DcStep.LOGIN_CHANNEL.getAfter(), "绑定成功", "success");
            _listener.onBindAccount(1, "success", tempUserInfo);
        } else {
            // For login and switch, retJson is saved into the temp user under its channel and the
            // temp user is reported as the logged-in user.
            userInfoManager.saveUserInfo(userInfoManager.getTempUser().getFrom(), retJson);
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
            onLoginListener(dcLoginCategory, 1, userInfoManager.getTempUser(), "");
        }
    }

    /**
     * 窗口登录成功回调
     */
    public void loginSuccessByPassport(String retJson, String unionid, String extra, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        // The result is reported and saved first, so the login record added afterwards is built
        // from the updated temp user and the channel's extra data.
        loginSuccess(retJson, unionid, dcLoginCategory);
        HeSDKUserInfoManager.getInstance().addLoginRecord(userInfoManager.getTempUser(), extra);
    }

    /**
     * 发送短信
     *
     * @param channelUid 三方渠道返回的uid
     */
    public void sendSms(final Activity activity, final String channelUid) {
        // The loading dialog shown here is hidden in the callback on both branches.
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("channelUid", channelUid);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        // The "bind" source marks this code request as part of binding a mobile account to the
        // given channel uid.
        parameter.add("source", "bind");
        // The returned start time is passed back with the after step to time the request.
        final long startTime = HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getBefore(), "success", "", channelUid, HeLoginChannel.mobile.name(), 0L);

        HeSDKUserCenterHelper.getInstance().sendCodeByCid(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                UIUtils.hideLoadingDialog(activity);
                // Any non-success result reports status 0 with zero cool-down and zero code
                // length; the server's text goes only to the log and analytics.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.e(TAG + "绑定账号 获取验证码失败 " + data);
                    HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "failed", data, channelUid, HeLoginChannel.mobile.name(), startTime);
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(0, "获取验证码失败", 0, 0);
                    }
                    return;
                }
                HeLog.d(TAG + "绑定账号 获取验证码成功");
                HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), startTime);
                try {
                    // optInt gives 0 for a missing field, so {"codeLength":6} reports cool-down 0
                    // and length 6; text that is not JSON lands in the catch and reports status 0.
                    JSONObject json = new JSONObject(data);
                    int codeLength = json.optInt("codeLength");
                    int coolDownSeconds = json.optInt("coolDownSeconds");
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(1, "", coolDownSeconds, codeLength);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(0, "获取验证码解析异常", 0, 0);
                    }
                }
            }
        });
    }

    /**
     * 校验短信验证码
     *
     * @param channelUid 三方渠道返回的uid
     * @param smsCode    二次验证传的验证码
     */
    public void valuateSms(Activity activity, final String channelUid, final String smsCode) {
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("channelUid", channelUid);
        parameter.add("code", smsCode);

        final long startTime = HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getBefore(), "success", "", channelUid, HeLoginChannel.mobile.name(), 0L);
        HeSDKUserCenterHelper.getInstance().validCodeByCid(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                UIUtils.hideLoadingDialog(activity);
                // Failure, or success with an empty body, shows a toast and reports a failed bind
                // with status 0.
                if (resultCode != ResultCode.SUCCESS || TextUtils.isEmpty(data)) {
                    HeLog.d(TAG + "验证码校验失败，账号绑定失败");
                    HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "failed", data, channelUid, HeLoginChannel.mobile.name(), startTime);
                    Toast.makeText(activity, RR.stringTo(activity, "he_login_failed"), Toast.LENGTH_SHORT).show();
                    _listener.onBindAccount(0, "验证码校验失败，无法完成绑定", null);
                } else {
                    HeLog.d(TAG + "账号绑定成功");
                    HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), startTime);
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // optString returns an empty string for a missing field, so a response
                            // without unionid yields an empty unionid and an empty masked name.
                            String _channelUid = json.optString("channelUid");
                            String _unionid = json.optString("unionid");
                            UserInfo tempUserInfo = new UserInfo();
                            tempUserInfo.setChannelUid(_channelUid);
                            tempUserInfo.setUnionid(_unionid);
                            // The bound account's display name is the unionid with the phone
                            // number masked.
                            tempUserInfo.setChannelUserName(CommonUtils.replacePhoneNum(_unionid, true));
                            _listener.onBindAccount(1, "", tempUserInfo);
                        } catch (Exception e) {
                            HeLog.e(TAG, "解析ChannelUid发生异常:", e);
                            _listener.onBindAccount(0, "解析发生异常", null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取Hei玩家用户数据
     *
     * @param channelUid     渠道用户id
     * @param channelToken   渠道返回的token
     * @param channelName    渠道简称
     * @param isSwitchAction 是否主动切换操作
     */
    public void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken, String extraParams, String channelName, boolean isSwitchAction, HeSDKNetCallback callback) {
        // Public entry without a sub-channel: an empty sub-channel name is sent to the user
        // center.
        getUserInfoFromHei(activity, channelAdapter, channelUid, channelToken, extraParams, channelName, "", isSwitchAction, callback);
    }

    private void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken, String extraParams, String channelName, String subChannelName, boolean isSwitchAction, HeSDKNetCallback callback) {
        Parameter parameter = new Parameter();
        // channelAppId and extraParams are sent only when not empty; every other parameter is
        // always added, even when empty.
        String channelAppId = channelAdapter.getAccountAdapter().getChannelAppId();
        if (!TextUtils.isEmpty(channelAppId)) {
            parameter.add("channelAppId", channelAppId);
        }
        if (!TextUtils.isEmpty(extraParams)) {
            parameter.add("extraParams", extraParams);
        }
        parameter.add("channelUid", channelUid);
        parameter.add("channelToken", channelToken);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", channelName);
        parameter.add("subChannelName", subChannelName);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        // The loading dialog is shown before the request; each caller's callback hides it when the
        // user center answers.
        UIUtils.showLoadingDialog(activity);
        // The request is made with the IV and secret from the builder; the raw result and body go
        // unchanged to the caller's callback.
        HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
    }

    private void onLoginListener(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, boolean isSwitchAction, int status, UserInfo user, String
            msg) {
        // With no listener the result is logged as a warning and dropped.
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }
        // The switch flag wins over the category: a channel-side switch always goes to
        // onSwitchAccount; otherwise SWITCH goes to onSwitchSDKAccount, BIND to onBindAccount
        // (message before user) and any other category to onLogin.
        if (isSwitchAction) {
            _listener.onSwitchAccount(status, user, msg);
        } else {
            if (HeSDKAnalyticHelper.DcLoginCategory.SWITCH == dcLoginCategory) {
                _listener.onSwitchSDKAccount(status, user, msg);
            } else if (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory) {
                _listener.onBindAccount(status, msg, user);
            } else {
                _listener.onLogin(status, user, msg);
            }
        }
    }

    public void onLoginListener(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, int status, UserInfo user, String msg) {
        // Results reported through this overload are never treated as channel-side switches.
        onLoginListener(dcLoginCategory, false, status, user, msg);
    }
}
