/*
 * Two UserInfo objects move through a login: tempUser collects the channel and sub-channel while
 * the attempt runs, and user is the logged-in account the rest of the SDK reads. saveUserInfo
 * fills tempUser from the user center answer and serialises it once. That JSON gives a fresh user
 * object and the local cache entry, and the login history is then updated. checkLocalUserInfo
 * reads the cache back and, for a plain login on a matching channel before expiry, finishes the
 * login without the channel. resetUserCache clears both users in memory but keeps the cached JSON,
 * which only resetAllUserLocalCache removes.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.account.history.HeSDkLoginHistoryManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Objects;

/**
 * Holds the user of the login in progress (temp user) and the logged-in user. A login that the
 * user center confirms (saveUserInfo) becomes the current user and the local login cache; the
 * current user is a copy, so a bind or switch in progress never changes it.
 */
public class HeSDKUserInfoManager {

    private static final String TAG = "[HeSDKUserInfoManager] ";
    private static final String KEY_USER = "he_login_user";

    /**
     * Replaced by initTempUser at the start of each attempt; the channel setters then change that
     * object in place.
     */
    private UserInfo tempUser = new UserInfo();
    /**
     * Never null: it starts empty and resetUserCache replaces it with an empty UserInfo. Its login
     * flag is what the bind and real-name helpers check before any network call.
     */
    private UserInfo user = new UserInfo();
    private HeSDkLoginHistoryManager loginHistoryManager;

    private static class Holder {
        private static final HeSDKUserInfoManager INSTANCE = new HeSDKUserInfoManager();
    }

    private HeSDKUserInfoManager() {
    }

    public static HeSDKUserInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    public UserInfo getTempUser() {
        return tempUser;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * Starts a new login attempt on the given channel.
     */
    public void initTempUser(String channelName) {
        tempUser = new UserInfo();
        tempUser.setFrom(channelName);
        // An empty sub-channel means neither passport nor one-tap; setPassportChannel or
        // setShanYanChannel overwrite it later in the same attempt.
        tempUser.setSubChannelName("");
    }

    /**
     * The login goes through the SDK's passport screens.
     */
    public void setPassportChannel(String channelName) {
        tempUser.setFrom(channelName);
        tempUser.setSubChannelName(HeLoginSubChannel.OneKey.getLowerName());
    }

    /**
     * The login goes through the carrier one-tap login.
     */
    public void setShanYanChannel(String channelName) {
        tempUser.setFrom(channelName);
        tempUser.setSubChannelName(HeLoginSubChannel.ShanYan.getLowerName());
    }

    /**
     * Fills the temp user from the user center's login answer and makes it the current user.
     */
    public void saveUserInfo(String channelName, String retJson) {
        // Fields missing from the answer keep their tempUser values, so the sub-channel set during
        // the attempt survives into the saved user.
        fill(tempUser, retJson);
        tempUser.setFrom(channelName);
        tempUser.setLogin(true);
        String json = JsonUtils.toJson(tempUser);
        // A separate object built from the same JSON, so later changes to tempUser leave the
        // current user as it is.
        user = copy(json);
        HeKV.getInstance().put(KEY_USER, json);
        getLoginHistoryManager().updateLoginRecord(tempUser);
    }

    /**
     * A user built from a user center answer, leaving the temp and current users alone.
     */
    public UserInfo getUserInfo(String retJson) {
        UserInfo userInfo = new UserInfo();
        fill(userInfo, retJson);
        return userInfo;
    }

    /**
     * Reports the cached user of this channel as logged in when its login has not expired. Only a
     * plain login uses the cache; a switch or bind always asks the channel.
     */
    public boolean checkLocalUserInfo(Activity activity, HeSDKAnalyticHelper.DcLoginCategory category, String channelName, String subChannelName) {
        if (category != HeSDKAnalyticHelper.DcLoginCategory.LOGIN) {
            return false;
        }
        String json = HeKV.getInstance().getString(KEY_USER);
        UserInfo cached = TextUtils.isEmpty(json) ? null : copy(json);
        // The cache is used only when it is logged in, its from or sub-channel equals channelName,
        // it has the requested sub-channel when one is given, and it expires after now. For
        // example, a cache with from "mobile" and sub-channel "onekey" matches ("mobile", "") or
        // ("mobile", "onekey"), but not ("mobile", "shanyan").
        if (cached == null || !cached.isLogin()
                || !(Objects.equals(channelName, cached.getFrom()) || Objects.equals(channelName, cached.getSubChannelName()))
                || (!TextUtils.isEmpty(subChannelName) && !subChannelName.equals(cached.getSubChannelName()))
                || cached.getLongExpireTime() <= System.currentTimeMillis()) {
            return false;
        }
        HeLog.d(TAG + "login from local cache, channelName = " + cached.getFrom());
        // As in saveUserInfo, tempUser and user become two separate objects built from one JSON
        // text.
        tempUser = cached;
        user = copy(json);
        HeSDKAccountDcHelper.dcLoginStep(category, DcStep.LOGIN.getAfter(), "success", "local cache");
        // The login listener gets code 1 and the cached user right here, so a caller that sees
        // true must not start a channel login as well.
        HeSDKAccountHelper.getInstance().onLoginListener(category, 1, tempUser, "");
        return true;
    }

    public HeSDkLoginHistoryManager getLoginHistoryManager() {
        // Created on first use and reused afterwards.
        if (loginHistoryManager == null) {
            loginHistoryManager = new HeSDkLoginHistoryManager();
        }
        return loginHistoryManager;
    }

    public void addLoginRecord(UserInfo userInfo, String extraParams) {
        // Only a logged-in user with a channel uid is recorded; anything else is ignored without a
        // message.
        if (userInfo == null || !userInfo.isLogin() || TextUtils.isEmpty(userInfo.getChannelUid())) {
            return;
        }
        HeLoginRecord record = new HeLoginRecord(extraParams, userInfo);
        record.setLogin(true);
        getLoginHistoryManager().addLoginRecord(record);
    }

    public void deleteCurrentLoginRecord() {
        getLoginHistoryManager().deleteLoginRecord(user.getChannelUid());
    }

    /**
     * Forgets the local login cache, so the next login asks the channel again.
     */
    public void resetAllUserLocalCache(Activity activity) {
        HeKV.getInstance().remove(KEY_USER);
    }

    public void resetUserCache() {
        user = new UserInfo();
        tempUser = new UserInfo();
        // GspMetaHive is told the user is logged out as well. The cached JSON stays, so
        // checkLocalUserInfo can still restore that login later.
        GspMetaHive.getInstance().setLogin(false);
    }

    public String getGameUserId() {
        return user.getUserID() == null ? "" : user.getUserID();
    }

    /**
     * Role data the game submits after login (game user id, name, server, zone, level).
     */
    public void submitUser(Activity activity, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Compared before user is overwritten. A level DC record is sent only for a changed,
        // non-empty level: "10" then "11" records 11, while resubmitting "11" records nothing.
        boolean levelChanged = !Objects.equals(user.getLevel(), userInfo.getLevel());
        user.setUserID(userInfo.getUserID());
        user.setUserName(userInfo.getUserName());
        user.setGameServerId(userInfo.getGameServerId());
        user.setGameZoneId(userInfo.getGameZoneId());
        user.setLevel(userInfo.getLevel());
        GspMetaHive.getInstance().setGameUserId(userInfo.getUserID());
        if (levelChanged && !TextUtils.isEmpty(userInfo.getLevel())) {
            HeSDKAnalyticHelper.getInstance().dcLvlUp(userInfo.getLevel(), "");
        }
    }

    /**
     * A JSON round trip, so the result shares no object with the source of the JSON.
     */
    private static UserInfo copy(String json) {
        return JsonUtils.fromJson(json, UserInfo.class);
    }

    /**
     * Login answer fields: channelUid, unionid, channelUserName, channelToken, heiToken,
     * expireTime (milliseconds). Absent fields keep their value.
     */
    private static void fill(UserInfo userInfo, String retJson) {
        try {
            JSONObject json = new JSONObject(retJson);
            userInfo.setChannelUid(json.optString("channelUid", userInfo.getChannelUid()));
            userInfo.setUnionid(json.optString("unionid", userInfo.getUnionid()));
            userInfo.setChannelUserName(json.optString("channelUserName", userInfo.getChannelUserName()));
            userInfo.setChannelToken(json.optString("channelToken", userInfo.getChannelToken()));
            userInfo.setHeiToken(json.optString("heiToken", userInfo.getHeiToken()));
            userInfo.setExpireTime(json.optString("expireTime", userInfo.getExpireTime()));
        } catch (Exception e) {
            HeLog.e(TAG, "login answer is not JSON: " + retJson, e);
        }
    }
}
