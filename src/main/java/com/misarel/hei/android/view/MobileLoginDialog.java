/*
 * A phone-number dialog: the user enters a number under country code 86, requests an SMS code,
 * then confirms. Get-code validates the number, sends it with a bind or login source, and on
 * success disables the button for a cooldown given by the server, counted down on the button
 * itself. Confirm validates again and requires a non-empty code. It then sends either a login
 * request, or in the BIND category a bind request that also carries the current user's uid and
 * token. A spinner covers each request, and dismiss cancels a running countdown.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

/**
 * Mobile number and SMS code dialog (+86). Login sends them to api/safeLogin; in the BIND category
 * api/safeBind binds the number to the current user. The user center's answer goes to the confirm
 * listener with the number.
 */
public class MobileLoginDialog extends Dialog {

    /**
     * Prefixed to every number sent, joined with a hyphen: an entered 12345 goes out as
     * "86-12345".
     */
    private static final String COUNTRY_CODE = "86";
    private final Activity activity;
    /**
     * Defaults to LOGIN. Only BIND changes the requests: it selects the bind endpoint, the "bind"
     * source and the current user's channel name.
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    private onCancelClickListener onCancelClickListener;
    private onConfrimClickListener onConfrimClickListener;
    /**
     * Set only after a successful code request. It is kept so dismiss can cancel it before the
     * timer writes to a button in a closed dialog.
     */
    private CountDownTimer countDownTimer;

    public interface onCancelClickListener {
        void onCloseClick();
    }

    public interface onConfrimClickListener {
        /**
         * Receives the user center's raw response body and the entered number without the 86
         * prefix.
         */
        void onConfrimClick(String retJson, String unionid);
    }

    public MobileLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        this.dcLoginCategory = dcLoginCategory;
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.onCancelClickListener = listener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener listener) {
        this.onConfrimClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView. The listeners read the fields only at click
        // time, so edits made after a failed attempt are picked up.
        setContentView(R.layout.he_login_phonenum);
        EditText phoneEt = findViewById(R.id.he_login_et_num);
        EditText codeEt = findViewById(R.id.he_login_et_code);
        TextView getCodeTv = findViewById(R.id.he_login_tv_num);
        // Close only notifies the listener. The dialog does not dismiss itself here.
        findViewById(R.id.he_login_btn_close).setOnClickListener(v -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onCloseClick();
            }
        });
        getCodeTv.setOnClickListener(v -> {
            String phone = phoneEt.getText().toString().trim();
            if (checkPhone(phone)) {
                getCode(phone, getCodeTv);
            }
        });
        // The number is checked before the code, so an invalid number reports its own message even
        // when the code is also empty.
        findViewById(R.id.he_login_btn_confirm).setOnClickListener(v -> {
            String phone = phoneEt.getText().toString().trim();
            String code = codeEt.getText().toString().trim();
            if (!checkPhone(phone)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                toast(R.string.he_mobile_tip_content_null);
                return;
            }
            confirm(phone, code);
        });
    }

    /**
     * Toasts the first rule that fails (empty, then the format check in RegexUtils.isMobile) and
     * returns false. Callers then simply stop.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.he_login_inputnum);
            return false;
        }
        if (!RegexUtils.isMobile(phone)) {
            toast(R.string.he_login_phonenum_error);
            return false;
        }
        return true;
    }

    private void getCode(String phone, TextView getCodeTv) {
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", COUNTRY_CODE + "-" + phone);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        // Tells the server whether the code is for binding or for login, matching the request that
        // confirm will send later.
        parameter.add("source", dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "bind" : "login");
        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().getVerifyCode(activity, parameter, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String msg) {
                        // The spinner is hidden on both outcomes. On failure the server's message
                        // is shown as is, and the button stays enabled for another try.
                        UIUtils.hideLoadingDialog(activity);
                        if (code != ResultCode.SUCCESS) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stays 60 unless the response is JSON containing coolDownSeconds; a body
                        // that is not JSON keeps 60. With 30, the timer runs 30000 ms in 1000 ms
                        // ticks, and each tick shows whole seconds left, so 29999 ms reads "29 s".
                        // onFinish restores the enabled button and its label.
                        int coolDownSeconds = 60;
                        try {
                            coolDownSeconds = new JSONObject(msg).optInt("coolDownSeconds", coolDownSeconds);
                        } catch (Exception ignored) {
                        }
                        getCodeTv.setEnabled(false);
                        countDownTimer = new CountDownTimer(1000L * coolDownSeconds, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                getCodeTv.setText(String.format("%s s", millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                getCodeTv.setEnabled(true);
                                getCodeTv.setText(R.string.he_login_getcode);
                            }
                        }.start();
                    }
                });
    }

    private void confirm(String phone, String code) {
        // In bind mode the current user is dereferenced, so a logged-in user is required. Their
        // channel name replaces mobile, and their uid and token are added below.
        boolean bind = dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND;
        UserInfo user = HeSDKUserInfoManager.getInstance().getUser();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", bind ? user.getFrom() : HeLoginChannel.mobile.name());
        parameter.add("subChannelName", "");
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", COUNTRY_CODE + "-" + phone);
        parameter.add("code", code);
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        // Both requests share this callback. It hides the spinner, then passes the raw response
        // and the bare number to the confirm listener. On failure it shows a generic toast, not
        // the server's message.
        HeSDKNetCallback callback = new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode result, String data) {
                UIUtils.hideLoadingDialog(activity);
                if (result == ResultCode.SUCCESS) {
                    if (onConfrimClickListener != null) {
                        onConfrimClickListener.onConfrimClick(data, phone);
                    }
                } else {
                    toast(R.string.he_login_failed);
                }
            }
        };
        // Shown before either request starts. The callback's hide is the matching call.
        UIUtils.showLoadingDialog(activity);
        if (bind) {
            // The channel being bound is always mobile, while channelName above names the account
            // the number is bound to.
            parameter.add("bindChannelName", HeLoginChannel.mobile.name());
            parameter.add("channelUid", user.getChannelUid());
            parameter.add("heiToken", user.getHeiToken());
            HeSDKUserCenterHelper.getInstance().bindUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
        } else {
            HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
        }
    }

    private void toast(int stringId) {
        Toast.makeText(activity, activity.getString(stringId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        // A dismiss before any code request finds the timer null and skips the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
