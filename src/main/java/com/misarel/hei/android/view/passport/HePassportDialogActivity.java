/*
 * Two static entry points pack their arguments into intent extras under the fragment's argument
 * keys and start this activity. onCreate reads them back and picks which dialog to show. The
 * activity sets no content view, so the dialog is all the user sees.
 */
package com.misarel.hei.android.view.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

/**
 * Hosts the passport login dialog (HePassportDialogFragment) over the game and finishes when the
 * dialog is dismissed.
 */
public class HePassportDialogActivity extends AppCompatActivity {

    public static void openLoginDialog(Activity activity, String loginType, HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory,
                                       String source, boolean privacyChecked, String originChannel, boolean noUseSdkMobile) {
        Intent intent = new Intent(activity, HePassportDialogActivity.class);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_LOGIN_TYPE, loginType);
        // The category travels as the string from getCategory and is turned back into a category
        // with DcLoginCategory.get in onCreate. dcLoginCategory must not be null here.
        intent.putExtra(HePassportDialogFragment.ARGUMENT_DC_LOGIN_CATEGORY, dcLoginCategory.getCategory());
        intent.putExtra(HePassportDialogFragment.ARGUMENT_LOGIN_SOURCE, source);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_PRIVACY_CHECKED, privacyChecked);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_ORIGIN_CHANNEL_NAME, originChannel);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        activity.startActivity(intent);
    }

    /**
     * Only the history flag, the origin channel and the mobile flag are sent. onCreate ignores the
     * login-type extras on this path.
     */
    public static void openHistoryLoginDialog(Activity activity, String originChannel, boolean noUseSdkMobile) {
        Intent intent = new Intent(activity, HePassportDialogActivity.class);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_IS_HISTORY_LOGIN, true);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_ORIGIN_CHANNEL_NAME, originChannel);
        intent.putExtra(HePassportDialogFragment.ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String originChannel = intent.getStringExtra(HePassportDialogFragment.ARGUMENT_ORIGIN_CHANNEL_NAME);
        // Missing extras come back as null strings and false flags on both paths.
        boolean noUseSdkMobile = intent.getBooleanExtra(HePassportDialogFragment.ARGUMENT_NO_USE_SDK_MOBILE, false);
        HePassportDialogFragment dialog;
        // The history flag decides which dialog appears: it is true from openHistoryLoginDialog,
        // and absent, so false, from openLoginDialog.
        if (intent.getBooleanExtra(HePassportDialogFragment.ARGUMENT_IS_HISTORY_LOGIN, false)) {
            dialog = HePassportDialogFragment.showHistoryLoginDialog(this, originChannel, noUseSdkMobile);
        } else {
            dialog = HePassportDialogFragment.showPassportLoginDialog(this,
                    intent.getStringExtra(HePassportDialogFragment.ARGUMENT_LOGIN_TYPE),
                    HeSDKAnalyticHelper.DcLoginCategory.get(intent.getStringExtra(HePassportDialogFragment.ARGUMENT_DC_LOGIN_CATEGORY)),
                    intent.getStringExtra(HePassportDialogFragment.ARGUMENT_LOGIN_SOURCE),
                    intent.getBooleanExtra(HePassportDialogFragment.ARGUMENT_PRIVACY_CHECKED, false),
                    originChannel, noUseSdkMobile);
        }
        // Without this the activity would stay open with nothing on it after the dialog closes.
        dialog.setOnDismissListener(d -> finish());
    }
}
