/*
 * Shared base for the account screen fragments: it holds the hosting account activity and a
 * phone-versus-email flag, which subclasses read when they send requests and report steps. It also
 * checks password format and turns a failed server response into a localized toast chosen by the
 * response's numeric code. Its dcStep method reports login or bind steps to analytics, with the
 * time spent since an earlier step. The activity reference is cleared in onDestroy, so dcStep
 * checks it for null before reporting.
 */
package com.misarel.hei.android.view.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;

import org.json.JSONObject;

/**
 * 描述： 基类
 */

public class HeBaseFragment extends Fragment {

    /**
     * Set through setActivity and cleared in onDestroy. Subclasses read the account details and
     * the analytics category from it, so it can be null before setActivity runs and after the
     * fragment is destroyed.
     */
    public HeSDKAccountActivity activity;
    /**
     * True selects the mobile channel and false the email channel; dcStep uses it for the channel
     * name it reports on a bind.
     */
    public boolean mobileLogin;

    public static final String TAG = "[HeFragment] ";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this runs, dcStep stops reporting, and callbacks that finish later find no activity
        // to close.
        activity = null;
    }

    public void setActivity(HeSDKAccountActivity heSDKAccountActivity) {
        this.activity = heSDKAccountActivity;
    }

    public void onBack(Activity activity) {

    }

    public void setMobileLogin(boolean mobileLogin) {
        this.mobileLogin = mobileLogin;
    }

    /**
     * Returns false for null or empty input before the pattern is tried, so callers never need to
     * check for null themselves.
     */
    public boolean valStr(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // 密码长度在8~16之间，只能包含字母和数字，且必须同时包含字母和数字
        String pattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        // String.matches needs the whole string to match, so a valid 8 to 16 character run inside
        // a longer string still fails.
        return password.matches(pattern);
    }

    /**
     * Expects msg to be the server's JSON body with a numeric "code". A missing code reads as 0
     * and gives the common error, and so does a body that is not JSON, through the catch. For
     * example, {"code":45} shows he_login_error_account_pwderror.
     */
    public void toastMsg(Activity activity, String msg) {
        // Logs before the null check, so a failure is logged even when no toast can be shown.
        HeLog.d(TAG + "登录失败" + msg);
        // A screen left while its request ran has no activity to show the message on.
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, RR.stringTo(activity, "he_login_error_common"), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(msg);
            int code = object.optInt("code");
            if (code == 29) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_code_empty"), Toast.LENGTH_SHORT).show();
            } else if (code == 32) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_code_invalid"), Toast.LENGTH_SHORT).show();
            } else if (code == 39) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_regist_duplicate"), Toast.LENGTH_SHORT).show();
            } else if (code == 40) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_account_noexist"), Toast.LENGTH_SHORT).show();
            } else if (code == 41) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_email_invalid"), Toast.LENGTH_SHORT).show();
            } else if (code == 42) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_send_limit"), Toast.LENGTH_SHORT).show();
            } else if (code == 43) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_email_configerror"), Toast.LENGTH_SHORT).show();
            } else if (code == 44) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_email_senderror"), Toast.LENGTH_SHORT).show();
            } else if (code == 45) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_account_pwderror"), Toast.LENGTH_SHORT).show();
            } else if (code == 46) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_pwd_formeterror"), Toast.LENGTH_SHORT).show();
            } else if (code == 47) {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_sdk"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, RR.stringTo(activity, "he_login_error_common"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, RR.stringTo(activity, "he_login_error_common"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述： 日志上报
     *
     * @param step
     * @param result
     * @param reason
     * @param startTime
     */
    public long dcStep(String step, String result, String reason, long startTime) {
        // Returns the current time whether or not anything is reported, so a caller can pass it
        // back as startTime for the matching after step.
        long currentTimeMillis = System.currentTimeMillis();
        if (activity != null && activity.dcLoginCategory != null) {
            long spend = 0;
            // A startTime of 0 marks a first step and reports zero spend; otherwise, for example,
            // a startTime of 1000 and a current time of 1800 give a spend of 800 ms.
            if (startTime > 0) {
                spend = currentTimeMillis - startTime;
            }

            // Bind steps report the current user's source and channel uid. Every other category
            // reports the temporary user's source and sub-channel, with the current user's channel
            // uid.
            if (activity.dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                HeSDKAnalyticHelper.getInstance().dcBind(
                        HeSDKUserInfoManager.getInstance().getUser().getFrom()
                        , (mobileLogin ? HeLoginChannel.mobile : HeLoginChannel.email).name()
                        , HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), "", step, reason, result, currentTimeMillis, spend);
            } else {
                HeSDKAnalyticHelper.getInstance().dcLogin(activity.dcLoginCategory
                        , HeSDKUserInfoManager.getInstance().getTempUser().getFrom()
                        , HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName(), step, result, reason, HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), false, HeSDKBuilder.getInstance().getLogIndex(), currentTimeMillis, spend);
            }
        }
        return currentTimeMillis;
    }
}
