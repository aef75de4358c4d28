/*
 * Real-name and anti-addiction calls all build their request from userParameter, which holds the
 * current user's app, platform, channel, uid and hei token. Each call skips the network when no
 * user is logged in. Query answers from getChannelInfo go through parse, which turns a failure, an
 * empty answer or non-JSON text into null, so callers report an unverified or no-limit result.
 * realName keeps its callback so that onNameCancel can later answer the same caller. Play-time and
 * limit reports go through updateGameDate, which needs a context and a logged-in user.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

/**
 * Real name and anti-addiction (CN) through the user center: api/getInfo (real-name state and
 * limit), api/realName (submit name and id card), api/userActionCollect (online/offline and
 * executed limits).
 */
public class HeSDKCubeHelper {

    private static final String TAG = "[HeSDKCubeHelper] ";
    /**
     * Used only by queryAntiResult for onLimitNotify; while it is null, a limit found there is
     * dropped.
     */
    private HeSDKAccountListener _listener;
    /**
     * The callback of the latest realName call, kept even when that call ends at once for a
     * logged-out user; onNameCancel answers it.
     */
    private HeSdkVerifiedCallBack realNameCallBack;

    private static class Holder {
        private static final HeSDKCubeHelper INSTANCE = new HeSDKCubeHelper();
    }

    private HeSDKCubeHelper() {
    }

    public static HeSDKCubeHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void setAccountListener(HeSDKAccountListener listener) {
        _listener = listener;
    }

    /**
     * Asks the user center whether the current user has passed the real-name check; isLog records
     * the query in analytics. The channel callback is for channels that check real names
     * themselves; none of this SDK's channels does.
     */
    public void getVerifiedInfo(Activity activity, final boolean isLog, ChannelSDKVerifiedCallback channelSDKVerifiedCallback, final HeSdkVerifiedCallBack callBack) {
        if (!HeSDKUserInfoManager.getInstance().getUser().isLogin()) {
            // A logged-out user gets "not verified" with code 0, with no network call and no DC
            // records, even when isLog is true.
            callBack.onVerifiedResult(false, 0, 0, "", 0);
            return;
        }
        if (isLog) {
            HeSDKAnalyticHelper.getInstance().dcAnit(DcStep.CUBE_QUERY_REALNAMES.getBefore(), "");
        }
        HeSDKUserCenterHelper.getInstance().getChannelInfo(activity, userParameter(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                if (isLog) {
                    HeSDKAnalyticHelper.getInstance().dcAnit(DcStep.CUBE_QUERY_REALNAMES.getAfter(), code == ResultCode.SUCCESS ? "" : msg);
                }
                JSONObject ret = parse(code, msg);
                if (ret == null) {
                    callBack.onVerifiedResult(false, 0, 0, "", 0);
                    return;
                }
                // A parsed answer always gives code 1. Missing fields read as false, 0 or empty,
                // so {"verified":true} gives verified, adult 0, age 0, popupInfo "".
                callBack.onVerifiedResult(ret.optBoolean("verified"), ret.optInt("adult"), ret.optInt("age"), ret.optString("popupInfo"), 1);
            }
        });
    }

    /**
     * Submits the user's name and id card number; the user center answers with the age.
     */
    public void realName(Activity activity, String name, String idCard, final HeSdkVerifiedCallBack callBack) {
        // Stored before the login check, so a later onNameCancel answers this caller.
        realNameCallBack = callBack;
        if (!HeSDKUserInfoManager.getInstance().getUser().isLogin()) {
            callBack.onRealNameVerification(false, 0, 0, 0);
            return;
        }
        HeSDKAnalyticHelper.getInstance().dcAnit(DcStep.CUBE_REALNAMES.getBefore(), "");
        Parameter parameter = userParameter();
        parameter.add("name", name);
        parameter.add("idCard", idCard);
        HeSDKUserCenterHelper.getInstance().getRealName(activity, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                HeSDKAnalyticHelper.getInstance().dcAnit(DcStep.CUBE_REALNAMES.getAfter(), code == ResultCode.SUCCESS ? "" : msg);
                if (code != ResultCode.SUCCESS) {
                    HeLog.e(TAG + "realName failed: " + msg);
                    callBack.onRealNameVerification(false, 0, 0, 0);
                    return;
                }
                // On success, the answer text is the age itself: "17" gives adult 0 and age 17,
                // while "18" gives adult 1 and age 18.
                int age = Integer.parseInt(msg);
                callBack.onRealNameVerification(true, age >= 18 ? 1 : 0, age, 1);
            }
        });
    }

    /**
     * A real-name check left open is reported as not verified with the given code.
     */
    public void onNameCancel(String name, String idCard, String code) {
        HeLog.d(TAG + "onNameCancel " + code);
        if (realNameCallBack != null) {
            // The code text is parsed as an integer; for example, "-1" gives code -1, which the
            // callback reads as cancelled, with adult and age 0.
            realNameCallBack.onRealNameVerification(false, 0, 0, Integer.parseInt(code));
        }
    }

    /**
     * Asks whether the current user is under an anti-addiction limit now; a limit reaches
     * onLimitNotify.
     */
    public void queryAntiResult() {
        // Uses the activity HeSDKBuilder holds; when there is none, or no logged-in user, no query
        // is sent and no listener call follows.
        Activity activity = HeSDKBuilder.getInstance().getActivity();
        if (activity == null || !HeSDKUserInfoManager.getInstance().getUser().isLogin()) {
            return;
        }
        HeSDKUserCenterHelper.getInstance().getChannelInfo(activity, userParameter(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                JSONObject ret = parse(code, msg);
                // Only a true "limit" field sends a notice. The AntiAddictInfo passed on is newly
                // constructed, with no fields copied from the answer.
                if (ret != null && ret.optBoolean("limit") && _listener != null) {
                    _listener.onLimitNotify(new AntiAddictInfo());
                }
            }
        });
    }

    /**
     * Tells the user center that the game executed an anti-addiction limit.
     */
    public void reportAntiAddictExecute() {
        // Goes through the same report path with action "execute", so nothing is sent when
        // HeSDKBuilder holds no activity.
        updateGameDate(HeSDKBuilder.getInstance().getActivity(), "execute");
    }

    /**
     * Reports the game going "online" or "offline" for the current user's play time.
     */
    public void updateGameDate(Context context, String action) {
        if (context == null || !HeSDKUserInfoManager.getInstance().getUser().isLogin()) {
            return;
        }
        Parameter parameter = userParameter();
        parameter.add("action", action);
        // The device clock in milliseconds at the moment the report is built, not the time the
        // server receives it.
        parameter.add("time", String.valueOf(System.currentTimeMillis()));
        HeSDKUserCenterHelper.getInstance().updateGameDate(context, parameter);
    }

    private Parameter userParameter() {
        UserInfo user = HeSDKUserInfoManager.getInstance().getUser();
        Parameter parameter = new Parameter();
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", user.getFrom());
        parameter.add("channelUid", user.getChannelUid());
        parameter.add("heiToken", user.getHeiToken());
        return parameter;
    }

    private static JSONObject parse(HeSDKNetCallback.ResultCode code, String msg) {
        if (code != HeSDKNetCallback.ResultCode.SUCCESS || TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            return new JSONObject(msg);
        } catch (Exception e) {
            HeLog.e(TAG, "getInfo answer is not JSON: " + msg, e);
            return null;
        }
    }
}
