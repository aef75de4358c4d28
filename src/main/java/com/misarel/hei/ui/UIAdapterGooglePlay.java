/*
 * Logs the request and result codes when a leaderboard or achievement screen returns; other
 * request codes are ignored and nothing is passed on.
 */
package com.misarel.hei.ui;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * Receives the results of the Play Games screens that AccountAdapterGooglePlay opens.
 */
public class UIAdapterGooglePlay extends UIAdapterBase {
    private static final String TAG = "[UIGooglePlay] ";

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only these two request codes from AccountAdapterGooglePlay are handled; resultCode is
        // logged but never checked.
        if (requestCode == AccountAdapterGooglePlay.RC_CODE_LEADERBOARD || requestCode == AccountAdapterGooglePlay.RC_CODE_ACHIEVEMENT) {
            HeLog.d(TAG + "Play Games screen closed, requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
    }
}
