/*
 * Handles Facebook accounts: login starts the SDK's login flow and returns at once, logout ends
 * the session and reports success straight away, and isLoggin checks the current access token.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigFaceBook;

import java.util.Arrays;

/**
 * Facebook login. The result comes back through BasicAdapterFaceBook's CallbackManager, which
 * reports to callback.
 */
public class AccountAdapterFaceBook extends AccountAdapterBase {
    private static final String TAG = "[AccountFaceBook] ";

    /**
     * One static slot: each login replaces it, so only the latest caller hears the result.
     */
    public static ChannelSDKLoginCallback callback;

    @Override
    public boolean login(Activity activity, boolean isSwitch, String channelName, ChannelSDKLoginCallback callback) {
        AccountAdapterFaceBook.callback = callback;
        // A switch asks for an account again, so the current one is logged out first.
        if (isSwitch && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // Permissions is a comma list: empty gives public_profile, and "public_profile,email" asks
        // for two. Spaces are not trimmed.
        String permissions = TextUtils.isEmpty(SdkConfigFaceBook.Permissions) ? "public_profile" : SdkConfigFaceBook.Permissions;
        HeLog.d(TAG + "login, permissions = " + permissions);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions.split(",")));
        // true means only that the flow started; the outcome arrives later through callback.
        return true;
    }

    @Override
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        LoginManager.getInstance().logOut();
        // Reports code 1 synchronously; a null callback throws NullPointerException.
        callback.onResult(1, 0, "");
        return true;
    }

    @Override
    public boolean isLoggin(Context context) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A present but expired token counts as logged out.
        return token != null && !token.isExpired();
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigFaceBook.APP_ID;
    }
}
