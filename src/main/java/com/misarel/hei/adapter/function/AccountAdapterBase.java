/*
 * Subclasses must supply login and logout. Every other method has a default that a subclass
 * overrides only to add that feature.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * A channel's login. Login and logout are the channel's own; the rest default to what a channel
 * without the feature answers (no cache, no detail step, no leaderboards or achievements).
 */
public abstract class AccountAdapterBase {

    /**
     * Starts the channel login; the outcome arrives through the callback.
     */
    public abstract boolean login(Activity activity, boolean isSwitch, String channelName, ChannelSDKLoginCallback callback);

    public abstract boolean logout(Activity activity, ChannelSDKCallback callback);

    /**
     * Defaults to false because this base never records a login; a subclass that keeps one must
     * override it.
     */
    public boolean isLoggin(Context context) {
        return false;
    }

    /**
     * Whether a saved login of this channel may be reused without asking the channel again.
     */
    public boolean useLoginCache() {
        return false;
    }

    public boolean needGetDetialInfo() {
        return false;
    }

    /**
     * Asked only when needGetDetialInfo is true; by default the user is handed back unchanged.
     */
    public void getUserDetialInfo(Activity activity, UserInfo userInfo, ChannelSDKUserDetialCallback callback) {
        // Calls back synchronously on the calling thread with the same object, so the caller must
        // be ready for onSuccess before this method returns.
        callback.onSuccess(userInfo);
    }

    public boolean isLoginAvailable() {
        // Defaults to true, so login counts as available unless a subclass says otherwise.
        return true;
    }

    /**
     * The channel's own app id sent with the login, or null when it has none.
     */
    public String getChannelAppId() {
        return null;
    }

    /**
     * The leaderboard and achievement defaults do nothing and return false, so a false result
     * means nothing was opened or sent.
     */
    public boolean openAssignLeaderboards(Activity activity, String leadboardId) {
        return false;
    }

    public boolean openLeaderboards(Activity activity) {
        return false;
    }

    public boolean updateScore(Activity activity, String leadboardId, long score) {
        return false;
    }

    public boolean achievementsUnlock(Activity activity, String achievementId, int step) {
        return false;
    }

    public boolean achievementsOpen(Activity activity) {
        return false;
    }
}
