/*
 * Verification code screen: it shows the phone number or email copied from the hosting activity
 * and starts a resend countdown. Once the code is fully entered, it sends a mobile login when
 * mobileLogin is true, or otherwise an email registration with the stored password. On success it
 * saves the account in shared preferences, hands the response to the account helper and finishes
 * the activity. On failure it shows a toast and reveals a retry button that resends the last code
 * entered. Tapping the countdown after it ends requests a new code, and that response resets the
 * code length and restarts the timer. Each request reports a before step through dcStep, then an
 * after step timed from it.
 */
package com.misarel.hei.android.view.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class HeCodeFragment extends HeBaseFragment {

    private String phoneNum;
    private String email;
    /**
     * Calls onComplete with the whole code once it is entered; its length is set from the builder
     * in initView and reset by each new-code response.
     */
    public VerificationCodeInputView etPhoneCode;
    //验证码提示语具体内容
    public TextView accountInfo;
    public TextView title;
    private CountDownTimer timer;
    //重新发送验证码的倒计时（控制是否可以重新发送验证码）
    public TextView disCount;
    public TextView issue;
    public TextView retry;
    private String password;
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory;
    /**
     * Static, so every instance shares it. It starts at 4, is overwritten from the builder in
     * onCreateView and from each new-code response.
     */
    public static int codeLength = 4;
    /**
     * Static copy of the last complete code, kept so the retry button can resend it.
     */
    public static String codeNum;
    /**
     * Static cooldown in seconds; the countdown timer is built once from the value it has when
     * initView runs.
     */
    public static int coolDownSeconds = 60;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.he_login_phonenum_code, null);
        // With no activity set, the phone number, email and password stay empty and the analytics
        // category falls back to LOGIN.
        this.phoneNum = activity != null ? activity.phone : "";
        this.email = activity != null ? activity.email : "";
        this.password = activity != null ? activity.pwd : "";
        dcLoginCategory = activity != null ? activity.dcLoginCategory : HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        // Read before initView because the timer's duration and the first countdown text come from
        // coolDownSeconds.
        codeLength = HeSDKBuilder.getInstance().getCodeLength();
        coolDownSeconds = HeSDKBuilder.getInstance().getCoolDownSeconds();
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.phoneNum = activity != null ? activity.phone : "";
        this.email = activity != null ? activity.email : "";
        this.password = activity != null ? activity.pwd : "";
        dcLoginCategory = activity != null ? activity.dcLoginCategory : HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        if (!TextUtils.isEmpty(phoneNum)) {
            accountInfo.setText(phoneNum);
        }
        // Runs after the phone check, so when both values are set the email is what stays on
        // screen.
        if (!TextUtils.isEmpty(email)) {
            accountInfo.setText(email);
        }
    }


    private void initView(View view) {

        // Views are looked up through RR by resource name rather than by generated ids.
        title = view.findViewById(RR.id(getContext(), "he_account_tv_login_code_title"));
        accountInfo = view.findViewById(RR.id(getContext(), "he_account_tv_msg"));
        disCount = view.findViewById(RR.id(getContext(), "he_account_tv_num"));
        if (!TextUtils.isEmpty(phoneNum)) {
            accountInfo.setText(phoneNum);
        }
        if (!TextUtils.isEmpty(email)) {
            accountInfo.setText(email);
        }
        etPhoneCode = view.findViewById(RR.id(getContext(), "he_account_et_num"));
        etPhoneCode.initCodeLength(HeSDKBuilder.getInstance().getCodeLength());

        issue = view.findViewById(RR.id(getContext(), "he_account_btn_confirm2"));
        retry = view.findViewById(RR.id(getContext(), "he_account_btn_confirm3"));

        // Hidden until a login or registration request fails.
        retry.setVisibility(View.GONE);

        // 打开社区的客服页面
        issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = "";
                // The mainland server node reads one community app id key from the asset config;
                // any other node reads the overseas key.
                if (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
                    appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_appid");
                } else {
                    appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(getContext(), "gsp_android_community_oversea_appid");
                }
                HashMap<String, Object> objectMap = new HashMap<>();
                objectMap.put("appId", appId);
                // The Android id fills both roleid and uid.
                objectMap.put("roleid", UDIDUtils.getAndroidId(getContext()));
                objectMap.put("rolesid", "0");
                objectMap.put("vip", "0");
                objectMap.put("lt", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
                objectMap.put("pf", HeSDKBuilder.getInstance().getDcPlatform());
                objectMap.put("uid", UDIDUtils.getAndroidId(getContext()));
                objectMap.put("uuid", GspMetaInfo.getInstance().getSessionUuid());
                objectMap.put("useCommunity", false);
                objectMap.put("useCustomerService", true);
                objectMap.put("useRaiders", false);
                objectMap.put("first", "issue");
                objectMap.put("padding", 1);
                HeSDKCommunityHelper.open(getActivity(), objectMap);
            }
        });

        //验证码输入完成后，开始登录或注册
        etPhoneCode.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String input) {
                // Saved before sending so that retry can resend the same code after a failure.
                codeNum = input;
                if (mobileLogin) {
                    loginWithMobile(phoneNum, input);
                } else {
                    registWithEmail(email, password, input);
                }
            }

            @Override
            public void onInput() {

            }
        });
        etPhoneCode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etPhoneCode.requestFocus();
                    HeLog.d(TAG + "etPhoneCode 获取焦点");
                }
                // Returning false leaves the touch to the view's own handling after focus is
                // requested.
                return false;
            }
        });
        // Resending stays disabled until the countdown finishes.
        disCount.setClickable(false);
        disCount.setText("" + coolDownSeconds);
        // Ticks every second; a cooldown of 60 gives a 60000 ms timer.
        timer = new CountDownTimer(coolDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                HeLog.d(TAG + "onTick : " + millisUntilFinished);
                disCount.setClickable(false);
                // Integer division truncates, so 59400 ms left shows 59. Under one second left
                // gives 0, and onFinish is called straight away so the resend label appears
                // instead of "0".
                long second = millisUntilFinished / 1000;
                if (second == 0) {
                    this.onFinish();
                }
                if (second != 0) {
                    disCount.setText("" + second);
                }
            }

            @Override
            public void onFinish() {
                disCount.setText(RR.stringTo(getContext(), "he_login_getcode"));
                disCount.setClickable(true);
            }
        };
        timer.start();
        // The same request serves both channels: the channel name picks phone or email, and the
        // account goes under the "mail" parameter in either case.
        disCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileLogin) {
                    getCodeByEmail(HeLoginChannel.mobile.name(), phoneNum);
                } else {
                    getCodeByEmail(HeLoginChannel.email.name(), email);
                }
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored codeNum, the last complete code entered, rather than reading the
                // input view again.
                if (mobileLogin) {
                    loginWithMobile(phoneNum, codeNum);
                } else {
                    registWithEmail(email, password, codeNum);
                }
            }
        });
    }

    private void loginWithMobile(final String phoneNum, String input) {
        // Its return value is the start time that the matching after step measures spend from.
        long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "success", ""
                , 0);
        UIUtils.showLoadingDialog(getActivity());
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", phoneNum);
        parameter.add("code", input);
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("subChannelName", "");

        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(getContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                // The loading dialog is hidden before branching, so it closes on success and on
                // failure.
                UIUtils.hideLoadingDialog(getActivity());
                if (code == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "登录成功");
                    // Saves the phone number under heLogin_phoneNum only after a successful login.
                    // The app's context, since the screen may have been left while the request ran.
                    HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(), "heLogin_phoneNum", phoneNum);
                    HeSDKBuilder.getInstance().setResumeLogin(false);
                    HeSDKAccountHelper.getInstance().loginSuccess(msg, phoneNum, dcLoginCategory);
                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", ""
                            , startTime);
                    // The activity may have been cleared by onDestroy while the request ran.
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    HeLog.d(TAG + "登录失败");
                    toastMsg(getActivity(), msg);
                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", ""
                            , startTime);
                    // Shown only after a failure, letting the user resend the same code without
                    // typing it again.
                    retry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void registWithEmail(String email, String password, String code) {
        long startTime = dcStep(DcStep.REGISTER_CONFIRM.getBefore(), "success", "code："
                + code, 0);
        UIUtils.showLoadingDialog(getActivity());
        Parameter parameter = new Parameter();
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", "email");
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("account", email);
        parameter.add("password", password);
        parameter.add("type", "2");
        parameter.add("code", code);
        HeSDKUserCenterHelper.getInstance().regist(getContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                UIUtils.hideLoadingDialog(getActivity());
                if (resultCode == ResultCode.SUCCESS) {
                    dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "success", ""
                            , startTime);
                    HeLog.d(TAG + "注册登录成功" + msg);
                    // Like the phone number after a mobile login, the email is saved only once
                    // registration succeeds.
                    HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(), "heLogin_email", email);
                    HeSDKBuilder.getInstance().setResumeLogin(false);
                    HeSDKAccountHelper.getInstance().loginSuccess(msg, email, dcLoginCategory);
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "failed", "code: " + code
                            , startTime);
                    HeLog.d(TAG + "登录失败");
                    toastMsg(getActivity(), msg);
                    retry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getCodeByEmail(String channelName, String account) {
        long startTime = dcStep(DcStep.GET_CODE.getBefore(), "success", ""
                , 0);

        UIUtils.showLoadingDialog(getActivity());
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", channelName);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        // The client's IP address and a fixed "app" source go with the request.
        parameter.add("mail", account);
        parameter.add("clientIp", NetworkUtils.getIpAddress(getContext()));
        parameter.add("source", "app");
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        HeSDKUserCenterHelper.getInstance().getCodeByEmail(getContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                UIUtils.hideLoadingDialog(getActivity());
                if (code == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "获取验证码成功");
                    dcStep(DcStep.GET_CODE.getAfter(), "success", ""
                            , startTime);
                    try {
                        JSONObject object = new JSONObject(msg);
                        // optInt yields 0 for a missing key, for both codeLength and
                        // coolDownSeconds.
                        codeLength = object.optInt("codeLength");
                        coolDownSeconds = object.optInt("coolDownSeconds");
                        etPhoneCode.initCodeLength(codeLength);

                        // The timer keeps the duration it was built with in initView; the new
                        // coolDownSeconds only sets the text shown until the first tick overwrites
                        // it.
                        timer.start();
                        disCount.setClickable(false);
                        disCount.setText("" + coolDownSeconds);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HeLog.d(TAG + "获取验证码失败");
                    toastMsg(getActivity(), msg);
                    // Unlike the failure paths of login and registration, this reports the
                    // server's message as the reason.
                    dcStep(DcStep.GET_CODE.getAfter(), "failed", msg
                            , startTime);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing to views that are gone. The timer is null only when
        // initView never ran.
        if (timer != null) {
            timer.cancel();
        }
    }
}
