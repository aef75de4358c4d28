/*
 * Presenter behind the passport dialog, turning the view's mobile, email, password-reset and
 * history-login actions into user-center requests and analytics events. Each action follows one
 * pattern: check the input in order, returning after a toast on the first failure; log a "before"
 * analytics step whose timestamp is kept; build a Parameter set and send it with the builder's
 * init IV and secret; then, in the callback, hide loading and either finish (store the account,
 * hand the response to the account helper, close the dialog) or log a "failed" step and toast an
 * error. The view, the login category (login or bind) and the privacy tick are the state shared by
 * all these flows, and onDestroy cuts the view off from callbacks that arrive late.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the passport contract for one dialog view; all results go back through that view's
 * render, toast, countdown and navigation methods rather than through return values.
 */
public class HePassportPresenter implements PassportContract.HePassportPresenter {

    public static final String TAG = "[HePassportPresenter] ";

    /**
     * Starts false; it only blocks actions on the CN data-collection node, since isCheckPrivacy
     * returns true everywhere else.
     */
    private boolean _checkedPrivacy;


    /**
     * Set once in the constructor and cleared only by onDestroy. Network callbacks check it for
     * null, but the entry methods use it directly, so they need a live view.
     */
    private PassportContract.IHePassportDialogView hePassportDialogView;
    /**
     * 每个渠道下的二级渠道列表
     */
    protected Map<String, List<PassportLoginType>> loginTypeList = new HashMap<>();
    /**
     * Both URLs are read from the assets properties on first use and kept; if the key is missing
     * they stay null and the file is read again on the next call.
     */
    private String _privacyUrl;
    private String _agreementUrl;

    /**
     * dc登录类型，默认login
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;

    /**
     * Fetched from the user manager once, when the presenter is built; the dcLogin paths read this
     * reference, while dcStep's login branch mixes it with the current user's channelUid.
     */
    private final UserInfo tempUser = HeSDKUserInfoManager.getInstance().getTempUser();

    public HePassportPresenter(PassportContract.IHePassportDialogView hePassportDialogView) {
        this.hePassportDialogView = hePassportDialogView;
    }

    @Override
    public void getOtherLoginMethod(String channel) {
        // Cache hit: the view gets the stored list again, which may be empty, without the
        // properties file being read.
        if (loginTypeList.get(channel) != null) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channel), loginTypeList.get(channel));
            return;
        }
        // The comma-separated codes come from an assets property whose key depends on the server
        // node; see getSubLoginsCodes.
        String subLoginsCodes = getSubLoginsCodes();
        if (TextUtils.isEmpty(subLoginsCodes)) {
            //没有配置子渠道
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channel), null);
            return;
        }
        // split keeps any spaces, so " b" reaches getLoginType with its space; trailing empty
        // pieces are dropped by String.split.
        String[] codes = subLoginsCodes.split(",");
        if (codes == null || codes.length == 0) {
            //没有配置子渠道
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channel), null);
            return;
        }

        //遍历code找到PassportLoginType
        List<PassportLoginType> otherLoginTypes = new ArrayList<>();
        for (String code : codes) {
            // The current channel is skipped twice: once by comparing its code without case, and
            // once by comparing the resolved type's channel name. Example: codes "a,b,c" with
            // channel "a" yields the types for b and c, leaving out any code that getLoginType
            // cannot resolve.
            if (code.equalsIgnoreCase(channel)) continue;
            PassportLoginType loginType = PassportLoginType.getLoginType(code);
            if (loginType != null && !loginType.getChannelName().equals(channel)) {
                otherLoginTypes.add(loginType);
            }
        }
        // Only this path writes to the cache; the early returns for missing codes above cache
        // nothing, so they are retried on the next call.
        loginTypeList.put(channel, otherLoginTypes);
        //渲染子渠道
        hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(channel), otherLoginTypes);
    }

    @Override
    public String getPrivacyUrl() {
        if (TextUtils.isEmpty(_privacyUrl)) {
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            // Property key lookup on the Properties returned for the view's context; a null result
            // leaves _privacyUrl empty and triggers a reload next time.
            _privacyUrl = properties.getProperty("gsp_shanyan_privacy_url");
        }
        return _privacyUrl;
    }

    @Override
    public String getAgreementUrl() {
        if (TextUtils.isEmpty(_agreementUrl)) {
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            // Same lazy pattern as getPrivacyUrl, using the agreement key.
            _agreementUrl = properties.getProperty("gsp_shanyan_agreement_url");
        }
        return _agreementUrl;
    }

    @Override
    public void getCountryInfoList() {
        List<HeCountryInfo> heCountryInfoList = new ArrayList<>();
        // Stays -1 when no entry has phone_code "86"; if several do, the last one found wins.
        int selectedIndex = -1;
        // The asset text is parsed as a JSON array of objects with "cn" and "phone_code" fields.
        String text = CommonUtils.readAssetsTxt(hePassportDialogView.getViewContext(), "countrycode.json");
        try {
            JSONArray countryArray = new JSONArray(text);
            for (int i = 0; i < countryArray.length(); i++) {
                // optString returns an empty string for a missing field, so an incomplete entry
                // still becomes a list item with empty code or name.
                JSONObject countryObject = countryArray.optJSONObject(i);
                String cnName = countryObject.optString("cn");
                String phoneCode = countryObject.optString("phone_code");
                HeCountryInfo heCountryInfo = new HeCountryInfo();
                heCountryInfo.setCountryCode(phoneCode);
                heCountryInfo.setCountryName(cnName);
                heCountryInfoList.add(heCountryInfo);
                if (phoneCode.equals("86")) {
                    selectedIndex = i;
                }
            }
            // Rendering happens only after the whole array is parsed; a JSONException leaves the
            // view without a country list and is only printed.
            hePassportDialogView.renderCountryList(heCountryInfoList, selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getCodeByMobile(String phoneNum, String areaCode) {

        // In bind mode, binding mobile is refused when the signed-in user's "from" is already
        // mobile.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }

        // Only area code "86" has its number checked with RegexUtils.isMobile; numbers for other
        // area codes go to the server unchecked.
        if (areaCode.equals("86") && !RegexUtils.isMobile(phoneNum)) {
            HeLog.d(TAG + "手机号格式错误");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_phonenum_error));
            return;
        }

        // On nodes other than CN isCheckPrivacy is always true, so this check only blocks on CN
        // with the box unticked.
        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_privacy_error_toast));
            return;
        }

        // Start time 0 means no duration is measured for the "before" step; the returned timestamp
        // times the "after" step in the callback.
        final long startTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0, true);
        // The server gets area code and number joined by a dash, for example areaCode "44" and
        // phoneNum "7700" give "44-7700"; loginByMobile later sends the bare number.
        String phone = areaCode + "-" + phoneNum;
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", phone);
        parameter.add("ip", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        // The code request is tagged "bind" only in bind mode; every other category sends "login".
        parameter.add("source", getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "bind" : "login");

        //获取验证码
        HeSDKUserCenterHelper.getInstance().getVerifyCode(hePassportDialogView.getViewContext(), parameter,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode result, String data) {
                        // A null view means onDestroy has run, so the response is dropped without
                        // logging any analytics step.
                        if (hePassportDialogView == null) return;
                        hePassportDialogView.hideLoading();

                        if (result == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, true);
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // optInt yields 0 for a missing field, so a response without these
                                // keys stores and shows zero length and zero cooldown.
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                // The values are kept on the builder as well as passed to the
                                // view, so screens opened later can read the same length and
                                // cooldown.
                                hePassportDialogView.startMobileCountDown(codeLength, coolDownSeconds);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            // On failure the raw response is both the analytics reason and the
                            // toast text, unlike the email flows, which send it through toastMsg.
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", data, startTime, true);
                            HeLog.d(TAG + "获取验证码失败 " + data);
                            hePassportDialogView.toast(data);
                        }
                    }
                });
    }

    @Override
    public void loginByMobile(String phoneNum, String authCode) {

        // Same bind guard as getCodeByMobile, repeated because login can be reached without
        // requesting a code in this presenter.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }

        // The checks run in a fixed order (bind guard, empty phone, empty code, privacy), and only
        // the first failure is shown.
        if (TextUtils.isEmpty(phoneNum)) {
            HeLog.d(TAG + "手机号为空");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_inputnum));
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            HeLog.d(TAG + "验证码为空");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_mobile_tip_content_null));
            return;
        }

        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_privacy_error_toast));
            return;
        }

        // Recorded before the request, so the passport channel is already set to mobile whether
        // the login then succeeds or fails.
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.mobile.name());
        final long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "success", "", 0, true);

        // Loading shown here is hidden first thing in the callback on both success and failure.
        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        //逻辑渠道名
        parameter.add("channelName", HeLoginChannel.mobile.name());
        //子渠道名
        parameter.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        //应用Id
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        //自带渠道需要，用户的手机号
        parameter.add("phone", phoneNum);
        //验证码
        parameter.add("code", authCode);
        //服务器标示
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        // Device identity sent with the login: model and brand from SysUtils, and the Android ID
        // as udid.
        parameter.add("udid", GspMetaInfo.getInstance().getAndroidId());

        HeSDKUserCenterHelper.getInstance().
                loginUserCenter(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(),
                        HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                            @Override
                            public void onResult(ResultCode result, String data) {
                                // Late responses after onDestroy are dropped, so neither prefs nor
                                // the account helper see them.
                                if (hePassportDialogView == null) return;
                                hePassportDialogView.hideLoading();

                                if (result == ResultCode.SUCCESS) {
                                    HeLog.d(TAG + "登录成功");
                                    // The number as typed, without area code, is remembered under
                                    // "heLogin_phoneNum".
                                    HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_phoneNum", phoneNum);

                                    // Resume login is switched off before the account helper runs,
                                    // so the helper sees the flag already false.
                                    HeSDKBuilder.getInstance().setResumeLogin(false);
                                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", startTime, true);
                                    //收取数据 回调ui
                                    HeSDKAccountHelper.getInstance().loginSuccessByPassport(data, phoneNum, "", getDcLoginCategory());
                                    // Closed only after loginSuccessByPassport returns; mobile
                                    // login passes an empty extraParams string because no password
                                    // is involved.
                                    hePassportDialogView.closeDialog();
                                } else {
                                    HeLog.d(TAG + "登录失败");
                                    //errorMsg
                                    toastMsg(data);
                                    // Here the failure step is logged after the toast and with an
                                    // empty reason, so the server's error body is not in
                                    // analytics.
                                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "", startTime, true);
                                }
                            }
                        });
    }


    /**
     * 根据邮箱获取注册验证码
     */
    @Override
    public void getCodeByEmail(final String email, final String password) {

        // Email bind guard: refused when the signed-in user's "from" is already email; the toast
        // reuses the mobile bind string.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }

        // checkEmail and checkPwdValid return true for invalid input, so a true result means
        // reject.
        if (checkEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_formeterror));
            return;
        }
        if (checkPwdValid(password)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_pwd_formeterror));
            return;
        }

        // With isCheckPrivacy already true off CN, the extra node test changes nothing: the toast
        // appears only on CN with the box unticked.
        if (!isCheckPrivacy() && HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_privacy_error_toast));
            return;
        }

        // isMobile false sends bind analytics under the email channel name.
        final long startTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0, false);
        // The trimmed address is what the server gets, while goEmailCode below receives the
        // untrimmed email.
        final String account = email.trim();
        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.email.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("mail", account);
        parameter.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        // "register" tells the server this code is for sign-up, as opposed to "reset_password" in
        // getForgetCodeByEmail.
        parameter.add("source", "register");
        //服务器标示
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKUserCenterHelper.getInstance().
                getCodeByEmail(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode result, String data) {
                        if (hePassportDialogView == null) return;
                        hePassportDialogView.hideLoading();

                        if (result == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, false);
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                // Email and password are carried to the code screen with the
                                // server's length and cooldown, so the later registerByEmail call
                                // can send them with the code.
                                hePassportDialogView.goEmailCode(email, password, codeLength, coolDownSeconds);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        } else {
                            // The server body is the analytics reason, and toastMsg turns its
                            // numeric code into a localized message.
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", data, startTime, false);
                            HeLog.d(TAG + "获取验证码失败");
                            //处理返回的错误码
                            toastMsg(data);
                        }
                    }
                });
    }


    /**
     * 根据邮箱获取找回密码验证码
     */
    @Override
    public void getForgetCodeByEmail(String email) {

        // Password reset needs only a valid address: there is no bind guard and no privacy check
        // here.
        if (checkEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_formeterror));
            return;
        }

        final long startTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0, false);

        final String account = email.trim();
        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.email.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("mail", account);
        parameter.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        // Same request as registration except for this source value.
        parameter.add("source", "reset_password");
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKUserCenterHelper.getInstance().
                getCodeByEmail(hePassportDialogView.getViewContext(), parameter,
                        HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                            @Override
                            public void onResult(ResultCode result, String data) {
                                if (hePassportDialogView == null) return;
                                hePassportDialogView.hideLoading();

                                if (result == ResultCode.SUCCESS) {
                                    HeLog.d(TAG + "获取验证码成功");
                                    dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, false);

                                    JSONObject jsonObject = null;
                                    try {
                                        // A body that is not JSON is rethrown as a
                                        // RuntimeException from inside the callback instead of
                                        // being printed, as in the other handlers.
                                        jsonObject = new JSONObject(data);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    int codeLength = jsonObject.optInt("codeLength");
                                    int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                    HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                    HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                    // Starts the reset screen's countdown, not the mobile one.
                                    hePassportDialogView.startForgetCountDown(codeLength, coolDownSeconds);
                                } else {
                                    dcStep(DcStep.GET_CODE.getAfter(), "failed", data, startTime, false);
                                    HeLog.d(TAG + "获取验证码失败");
                                    //处理返回的错误码
                                    toastMsg(data);
                                }
                            }
                        });
    }

    @Override
    public void getRestPwdByEmail(String email, String verifyCode, String newPwd, String renewPwd) {
        // Checks run in order: address, empty code, each password's format, then whether the two
        // passwords are equal.
        if (checkEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_formeterror));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            HeLog.d(TAG + "验证码为空");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_mobile_tip_content_null));
            return;
        }
        // Both entries must pass the format rule on their own before they are compared, so a bad
        // format is reported even when the two differ.
        if (checkPwdValid(newPwd) || checkPwdValid(renewPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!newPwd.equals(renewPwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_reset_pwd_not_match));
            return;
        }

        // Reset requests are logged under the GET_CODE before and after steps.
        final long startTime = dcStep(DcStep.GET_CODE.getBefore(), "success", "", 0, false);
        final String account = email.trim();
        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.email.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        // Unlike the code requests, which use "mail", the reset sends the trimmed address under
        // "account".
        parameter.add("account", account);
        parameter.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext()));
        //修改之后的密码
        parameter.add("password", newPwd);
        parameter.add("type", "2");
        //发送的验证码
        parameter.add("code", verifyCode);
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        // No loading is shown again and no passport channel is set; on success the view pops back
        // before the confirmation toast.
        HeSDKUserCenterHelper.getInstance().resetPasswd(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode result, String data) {
                if (hePassportDialogView == null) return;
                hePassportDialogView.hideLoading();

                if (result == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "重置密码成功");
                    dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, false);
                    hePassportDialogView.popBack();
                    hePassportDialogView.toast(RRUtils.stringTo(hePassportDialogView.getViewContext(), R.string.he_passport_email_resetpwd_success));
                } else {
                    dcStep(DcStep.GET_CODE.getAfter(), "failed", data, startTime, false);
                    HeLog.d(TAG + "重置密码失败");
                    //处理返回的错误码
                    toastMsg(data);
                }
            }
        });
    }


    @Override
    public void loginByEmail(String email, String password) {
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory() && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_mobile_bind_cannot));
            return;
        }

        // Same order as loginByEmail's siblings: bind guard, address format, password format, then
        // privacy.
        if (checkEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_formeterror));
            return;
        }
        if (checkPwdValid(password)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!isCheckPrivacy()) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_passport_privacy_error_toast));
            return;
        }

        // Set before the request, so it stays email even if the login fails.
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());
        final String account = email.trim();
        // Email credentials go in one JSON string with keys "account" and "password"; the same
        // string goes to the server and, on success, to loginSuccessByPassport.
        final JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("account", account.trim());
            extraParams.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned timestamp is captured by the callback to measure the login round trip.
        final long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "success", "", 0, false);

        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        //逻辑渠道名
        parameter.add("channelName", HeLoginChannel.email.name());
        //子渠道名
        parameter.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        //应用Id
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        //如果是邮箱，这里传json
        parameter.add("extraParams", extraParams.toString());
        //服务器标示
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        parameter.add("udid", GspMetaInfo.getInstance().getAndroidId());

        HeSDKUserCenterHelper.getInstance().
                loginUserCenter(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode result, String data) {
                        if (hePassportDialogView == null) return;
                        hePassportDialogView.hideLoading();

                        if (result == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            // The trimmed address is what gets stored under "heLogin_email".
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", account);

                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", startTime, false);
                            //收取数据 回调ui
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(data, account, extraParams.toString(), getDcLoginCategory());
                            // The dialog closes only after the account helper has taken the
                            // response.
                            hePassportDialogView.closeDialog();
                        } else {
                            // The failure reason here is the ResultCode enum value, not the server
                            // body, which goes only to the debug log and toastMsg.
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "code: " + result, startTime, false);
                            HeLog.d(TAG + "登录失败: " + data);
                            //errorMsg
                            toastMsg(data);
                        }
                    }
                });
    }


    @Override
    public void registerByEmail(final String email, final String password, String emailCode) {
        // Registration checks nothing itself; it sets the passport channel and sends email,
        // password and code as given.
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());

        // The entered code is included in the analytics reason of the "before" step.
        final long startTime = dcStep(DcStep.REGISTER_CONFIRM.getBefore(), "success", "code：" + emailCode, 0, false);

        hePassportDialogView.showLoading();
        Parameter parameter = new Parameter();
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.email.name());
        parameter.add("subChannel", HeLoginSubChannel.OneKey.getLowerName());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        // Neither account nor password is trimmed here, unlike in loginByEmail.
        parameter.add("account", email);
        parameter.add("password", password);
        parameter.add("type", "2");
        parameter.add("code", emailCode);

        HeSDKUserCenterHelper.getInstance().regist(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode result, String data) {
                        if (hePassportDialogView == null) return;
                        hePassportDialogView.hideLoading();

                        if (result == ResultCode.SUCCESS) {
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "success", "", startTime, false);
                            HeLog.d(TAG + "注册登录成功");
                            // Registration signs the user in, so the success path mirrors
                            // loginByEmail: store the address, clear resume login and pass the
                            // response to the account helper.
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", email);

                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            // Built the same way as loginByEmail's extraParams, so the account
                            // helper gets the same JSON shape from either path.
                            JSONObject extraParams = new JSONObject();
                            try {
                                extraParams.put("account", email);
                                extraParams.put("password", password);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(data, email, extraParams.toString(), getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            // The failure reason repeats the entered code rather than the server
                            // body.
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "failed", "code: " + emailCode, startTime, false);
                            HeLog.d(TAG + "登录失败");
                            //errorMsg
                            toastMsg(data);
                        }
                    }
                });
    }

    /**
     * 错误信息返回
     */
    public void toastMsg(String data) {
        HeLog.d(TAG + "登录失败" + data);
        // An empty body falls back to the common error message without any parsing.
        if (TextUtils.isEmpty(data)) {
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_common));
            return;
        }
        try {
            JSONObject result = new JSONObject(data);
            // optInt gives 0 when "code" is missing, and 0 falls through to the common message.
            // Example: a body of {"code":42} shows the send-limit string.
            int code = result.optInt("code");
            if (code == 29) {//验证码为空
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_code_empty));
            } else if (code == 32) {//验证码无效
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_code_invalid));
            } else if (code == 39) {//账号已注册
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_regist_duplicate));
            } else if (code == 40) {//账号不存在
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_noexist));
            } else if (code == 41) {//邮箱地址无效
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_email_invalid));
            } else if (code == 42) {//发送验证码过于频繁
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_send_limit));
            } else if (code == 43) {//发件相关配置错误
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_email_configerror));
            } else if (code == 44) {//邮件发送出现错误
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_email_senderror));
            } else if (code == 45) {//账号或密码错误
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_account_pwderror));
            } else if (code == 46) {//密码格式错误
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_pwd_formeterror));
            } else if (code == 47) {//登录参数无效，请使用最新版本SDK
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_sdk));
            } else if (code == 111) {//SDK登录token过期
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_expired));
            } else {
                // Any code not listed above gets the common message.
                hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_common));
            }
        } catch (Exception e) {
            // A body that is not JSON, such as plain text, also ends with the common message.
            e.printStackTrace();
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_common));
        }

    }

    /**
     * Read both by the bind guards and by every analytics call, so a change applies to the next
     * action.
     */
    @Override
    public HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        return dcLoginCategory;
    }

    @Override
    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        // Not reset by this presenter; it holds until the view sets it again.
        this.dcLoginCategory = dcLoginCategory;
    }

    /**
     * dc埋点（一次信息返回）
     *
     * @return 本次埋点时间戳
     */
    public long dcStep(String step, String result, String reason, long startTime, boolean isMoblie) {
        // The current time is both the event time sent and the value returned, which callers pass
        // back as startTime.
        long currentTimeMillis = System.currentTimeMillis();
        long spend = 0;
        // Duration is measured only for a positive startTime. Example: a "before" call returns
        // 1000 and the matching "after" call at 1450 reports spend 450, while the "before" call
        // itself reports 0.
        if (startTime > 0) {
            spend = currentTimeMillis - startTime;
        }
        // Bind events go to dcBind with the signed-in user's channel as source and mobile or email
        // as target, chosen by isMoblie.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(),
                    isMoblie ? HeLoginChannel.mobile.name() : HeLoginChannel.email.name(),
                    HeSDKUserInfoManager.getInstance().getUser().getChannelUid(),
                    "", step, reason, result, currentTimeMillis, spend);
        } else {
            // Login events use the temp user's channel and sub-channel but the current user's
            // channelUid, plus the builder's log index.
            HeSDKAnalyticHelper.getInstance().dcLogin(getDcLoginCategory(), tempUser.getFrom(),
                    tempUser.getSubChannelName(), step, result, reason,
                    HeSDKUserInfoManager.getInstance().getUser().getChannelUid(), false, HeSDKBuilder.getInstance().getLogIndex(), currentTimeMillis, spend);
        }
        return currentTimeMillis;
    }

    /**
     * @param step 埋点步骤
     */
    @Override
    public void dcLogin(String step) {
        // Shorthand for a successful step with an empty reason.
        dcLogin(step, "success", "");
    }

    /**
     * 记录步骤信息返回
     * @param step 步骤
     * @param result 结果
     * @param reason 描述
     */
    @Override
    public void dcLogin(String step, String result, String reason) {
        // In bind mode nothing is logged by this method; bind analytics go only through dcStep.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            return;
        }
        // Unlike dcStep, this uses the temp user's channelUid and sends no timestamp or duration.
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory, tempUser.getFrom(),
                this.tempUser.getSubChannelName(), step, result, reason,
                tempUser.getChannelUid(), false, HeSDKBuilder.getInstance().getLogIndex());
    }

    /**
     * 验证密码有效性
     *
     * @return 密码无效时为true
     */
    private boolean checkPwdValid(String pwd) {
        // Empty or null counts as invalid.
        if (TextUtils.isEmpty(pwd)) {
            return true;
        }
        try {
            // 8 to 16 ASCII letters or digits, not all digits and not all letters. Example:
            // "abc12345" matches, so the method returns false (valid); "12345678" fails the first
            // lookahead and returns true.
            String pattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
            return !pwd.matches(pattern);
        } catch (Exception ignored) {
        }
        // Reached only if matching throws, and then the password counts as invalid.
        return true;
    }

    int getErrorResponseCode(String errorMsg) {
        // 99 is returned for empty input and when parsing fails, since code is only overwritten
        // after a successful parse.
        int code = 99;
        if (TextUtils.isEmpty(errorMsg)) {
            return code;
        }
        try {
            JSONObject result = new JSONObject(errorMsg);
            // A parsed object without "code" gives 0, not 99.
            code = result.optInt("code");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * 邮箱有效性校验
     *
     * @return 邮箱无效时为true
     */
    public boolean checkEmail(final String email) {
        // Empty or null counts as invalid, in line with checkPwdValid's inverted result.
        if (TextUtils.isEmpty(email)) {
            return true;
        }
        try {
            String emailPattern = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";

            Pattern pattern = Pattern.compile(emailPattern);
            return !pattern.matcher(email).matches();
        } catch (Exception ignored) {
        }
        // Any exception while matching also marks the address invalid.
        return true;
    }

    /**
     * 设置是否勾选了协议同意
     */
    @Override
    public void setCheckPrivacy(boolean checked) {
        // Stored as given; whether it matters is decided in isCheckPrivacy by the server node.
        _checkedPrivacy = checked;
    }

    @Override
    public boolean isCheckPrivacy() {
        HeLog.d(TAG + "isCheckPrivacy: " + _checkedPrivacy);
        // Uses the data-collection node enum, while getSubLoginsCodes tests the plain server node
        // string.
        DcServerNode dcServerNode = HeSDKBuilder.getInstance().getDCServerNode();
        //非国内服无需勾选协议，直接返回true
        if (dcServerNode != DcServerNode.CN) {
            // Off CN the tick is ignored, so the privacy checks in the login and code methods only
            // block on CN.
            return true;
        }
        return _checkedPrivacy;
    }

    /**
     * Chooses which assets property lists the sub-login codes.
     */
    private String getSubLoginsCodes() {
        String key = "gsp_shanyan_overseas_sub_logins";
        String serverNode = HeSDKBuilder.getInstance().getServerNode();
        // Only the server nodes "CN" and "TEST" use the domestic key; any other value, including
        // null, keeps the overseas key.
        if ("CN".equals(serverNode) || "TEST".equals(serverNode)) {
            //国内服
            key = "gsp_shanyan_sub_logins";
        }
        Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
        // Returns null when the key is absent, which getOtherLoginMethod treats like an empty
        // setting.
        return properties.getProperty(key);
    }

    /**
     * 弹窗宽度
     * @param context 上下文
     * @param channel 渠道
     * @return 宽度
     */
    @Override
    public int getDialogWidth(Context context, String channel) {
        // Always asks with flag false; -1 means the reflected method could not be found or called,
        // or did not return an Integer.
        return getProjectPassportMethod(context, "getDialogWidth", channel, false);
    }

    /**
     * 弹窗高度
     * @param context 上下文
     * @param channel 渠道
     * @return 高度
     */
    @Override
    public int getDialogHeight(Context context, String channel) {
        List<PassportLoginType> list = loginTypeList.get(channel);
        if (list != null && !list.isEmpty() && !channel.equals(PassportLoginType.EMAIL.getChannelName())) {
            channel.equals(PassportLoginType.MOBILE.getChannelName());
        }
        return 0;
    }

    /**
     * 反射调用ProjectPassPort的方法
     * @param context 上下文
     * @param methodName 方法名称
     * @param channel 渠道参数
     * @param flag 标志位
     * @return 方法返回值，失败时为-1
     */
    private int getProjectPassportMethod(Context context, String methodName, String channel, boolean flag) {
        // The project class is looked up at run time, so a build without it only leads to -1.
        try {
            Class<?> clazz = Class.forName("com.misarel.gsp.android.ProjectPassPort");
            // The method must take Context, String, Boolean and Boolean; a target declared with
            // primitive boolean parameters would not be found.
            Method method = clazz.getMethod(methodName, Context.class, String.class, Boolean.class, Boolean.class);

            boolean isCn = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN;

            // A null receiver invokes a static method; the last argument is true only on the CN
            // data-collection node.
            Object result = method.invoke(null, context, channel, flag, isCn);
            // Any other return type, including null, falls through to -1.
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (Exception ignored) {
        }
        // Every exception is swallowed, so callers see -1 with no log.
        return -1;
    }

    /**
     * 历史登录账号
     * @param loginRecord  登录记录
     */
    @Override
    public void historyLogin(final HeLoginRecord loginRecord) {
        // A null record does nothing, not even a toast.
        if(loginRecord == null){
            return;
        }

        // An expired record is refused locally, with the same message toastMsg uses for server
        // code 111.
        if(loginRecord.isExpired()){
            //token过期
            hePassportDialogView.toast(RRUtils.stringTo(this.hePassportDialogView.getViewContext(), R.string.he_login_error_expired));
            return;
        }

        // The record's own channel becomes the passport channel, so a history login can be mobile,
        // email or another channel.
        HeSDKUserInfoManager.getInstance().setPassportChannel(loginRecord.getChannelName());
        // Logged with isMoblie true even for email records, which only changes the target channel
        // in bind analytics.
        final long startTime = dcStep(DcStep.HISTORY_LOGIN.getBefore(), "success", "", 0, true);
        hePassportDialogView.showLoading();

        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());

        parameter.add("channelName", loginRecord.getChannelName());
        parameter.add("subChannelName", loginRecord.getSubChannelName());
        //手机号需要将手机号带上
        if(HeLoginChannel.mobile.name().equals(loginRecord.getChannelName())){
            // Only mobile records send "phone"; email credentials travel inside the record's
            // extraParams.
            parameter.add("phone", loginRecord.getAccount());

        }
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        //如果是邮箱，这里传json
        parameter.add("extraParams", loginRecord.getExtraParams());
        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        // Device model and brand are current, but udid and the channel token come from the stored
        // record.
        parameter.add("udid", loginRecord.getUdid());
        parameter.add("channelUid", loginRecord.getChannelUid());
        parameter.add("channelToken", loginRecord.getChannelToken());
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKUserCenterHelper.getInstance().
                historySafeLogin(hePassportDialogView.getViewContext(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode result, String data) {
                        if (hePassportDialogView == null) return;
                        hePassportDialogView.hideLoading();

                        if (result == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");

                            // Email records update "heLogin_email"; every other channel writes the
                            // account under "heLogin_phoneNum".
                            String accountKey = loginRecord.getChannelName().equals(HeLoginChannel.email.name()) ? "heLogin_email" : "heLogin_phoneNum";
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), accountKey, loginRecord.getAccount());

                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.HISTORY_LOGIN.getAfter(), "success", "", startTime, true);
                            //收取数据 回调ui
                            HeSDKAccountHelper.getInstance().loginSuccessByPassport(data, loginRecord.getAccount(),  loginRecord.getExtraParams(), getDcLoginCategory());
                            // Success hands the record's account and extraParams to the account
                            // helper before the dialog closes, as in the direct logins.
                            hePassportDialogView.closeDialog();
                        } else {
                            HeLog.d(TAG + "登录失败");
                            //errorMsg
                            toastMsg(data);
                            // As in loginByMobile, the failure step is logged after the toast and
                            // without the server body.
                            dcStep(DcStep.HISTORY_LOGIN.getAfter(), "failed", "", startTime, true);
                        }
                    }
                });
    }

    /**
     * 检查手机号码登录的一键登录sdk是否可用
     */
    @Override
    public boolean checkShanYan(){
        //获取一键登录adapter
        ChannelAdapterBase mobileAdapter = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(HeLoginChannel.mobile.name());
        // False when no adapter is registered for mobile; otherwise the account adapter decides
        // whether one-key login is available.
        return mobileAdapter != null && mobileAdapter.getAccountAdapter().isLoginAvailable();
    }

    @Override
    public boolean isHasLoginTypeList(String channelCode) {
        // True only after getOtherLoginMethod has cached a non-empty list for this code; before
        // that first call it is false even if sub-logins are set up.
        return loginTypeList != null && !loginTypeList.isEmpty() && loginTypeList.get(channelCode) != null && !loginTypeList.get(channelCode).isEmpty();
    }

    @Override
    public void onDestroy() {
        // Network callbacks that arrive after this find no view and return.
        hePassportDialogView = null;
    }
}
