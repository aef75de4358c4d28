/*
 * Wraps the user-center verification-code requests for phone and email login. Each public method
 * builds a Parameter set from SDK settings (platform, appId, and sometimes the server node) plus
 * the caller's input. It then records a "before" analytics step, keeps the returned start time for
 * the matching "after" step, and calls HeSDKUserCenterHelper with the init IV and secret. The
 * response is turned into a HeSDKUserListener callback with status 1 for success or 0 for failure.
 * Send methods report cooldown and code length parsed from the JSON body; verify methods store the
 * body through HeSDKUserInfoManager and pass back its temp user.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKUserListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

/**
 * Hei SDK UserHelper, 负责手机号、邮箱验证码相关方法
 */
public class HeSDKUserHelper {

    /**
     * Prefix added to every log line written by this class.
     */
    private static final String TAG = "[HeSDKUser] ";
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HeSDKUserHelper instance;
    /**
     * One static listener serves every request, and each callback reads it when the response
     * arrives, not when the request starts. A listener set or replaced while a request is in
     * flight therefore receives that request's result, and a null listener silently drops it.
     */
    private static HeSDKUserListener _listener;

    /**
     * Protected, so outside the package or subclasses instances are obtained through getInstance.
     */
    protected HeSDKUserHelper() {

    }

    public static HeSDKUserHelper getInstance() {

        // Only the first call creates the object; later calls return the same one.
        if (instance == null) {
            instance = new HeSDKUserHelper();
        }
        return instance;
    }

    /**
     * 设置用户登录信息监听HeSDKUserListener
     */
    public void setUserListener(HeSDKUserListener listener) {

        HeLog.d(TAG + " setUtilsListener, call ...");
        // Overwrites any earlier listener; passing null turns callbacks off, since every callback
        // site checks for null first.
        _listener = listener;
    }

    /**
     * 通过Cid 获取验证码，结果通过 HeSDKUserListener 回调
     *
     * @param activity   activity
     * @param from       triggerPoint(登录触发点)
     * @param channelUid channelUid
     */
    public void sendSmsByCid(final Activity activity, final String from, final String channelUid) {

        // This method is the only one here that shows a loading dialog, and the callback hides it
        // before looking at the result.
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        // channelUid is sent exactly as passed in, while the user-based phone methods build it
        // from country code and phone.
        parameter.add("channelUid", channelUid);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        parameter.add("source", from);

        // The category comes from the trigger point and is reused by both the before and after
        // analytics records.
        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(from);
        // The before record is passed 0 as its time argument; the value it returns is handed to
        // every after record in the callback as startTime.
        long startTime = HeSDKAccountDcHelper.dcRequest(
                category, DcStep.GET_CID_CODE.getBefore(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", 0);

        // The IV and secret from SDK init are passed along with the parameters, and the result
        // comes back asynchronously through onResult.
        HeSDKUserCenterHelper.getInstance().sendCodeByCid(
                activity,
                parameter,
                HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {

                        // Hidden first, so the dialog is dismissed on success, parse failure and
                        // request failure alike.
                        UIUtils.hideLoadingDialog(activity);

                        // 获取验证码成功
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "sendSmsByCid 获取验证码成功");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt returns 0 for a missing key, so a success body without
                                // these fields still reports success with 0 and 0; only a body
                                // that is not a JSON object reaches the catch. Example:
                                // {"codeLength":6,"coolDownSeconds":60} leads to
                                // onGetVerifyCode(mobile, from, 1, "", 60, 6), with cooldown
                                // before length.
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CID_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", startTime);
                                if (_listener != null) {
                                    _listener.onGetVerifyCode(HeLoginChannel.mobile, from, 1, "", coolDownSeconds, codeLength);
                                }

                            } catch (Exception e) {
                                // A parse failure is still recorded as a failed after step and
                                // reported to the listener with status 0 and zero cooldown and
                                // length.
                                e.printStackTrace();
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CID_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码解析异常", startTime);
                                if (_listener != null) {
                                    _listener.onGetVerifyCode(HeLoginChannel.mobile, from, 0, "获取验证码解析异常", 0, 0);
                                }
                            }

                        } else {
                            // Every non-success result code takes this path; the raw response only
                            // goes to the log, not to the listener.
                            HeLog.e(TAG + "sendSmsByCid 获取验证码失败 " + response);
                            HeSDKAccountDcHelper.dcRequest(
                                    category, DcStep.GET_CID_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码失败", startTime);
                            if (_listener != null) {
                                _listener.onGetVerifyCode(HeLoginChannel.mobile, from, 0, "获取验证码失败", 0, 0);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 验证短信验证码结果
     *
     * @param activity       activity
     * @param source         triggerPoint(登录触发点)
     * @param channelUid     channelUid
     * @param verifyCode     短信验证码
     */
    public void verifySmsByCid(
            final Activity activity, final String source, final String channelUid, String verifyCode) {

        // Unlike sendSmsByCid, this request carries the code but no ip or source.
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("channelUid", channelUid);
        parameter.add("code", verifyCode);

        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(source);
        // Recorded under the BIND_CID step, while sending the code used GET_CID_CODE.
        long startTime = HeSDKAccountDcHelper.dcRequest(
                category, DcStep.BIND_CID.getBefore(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", 0);

        HeSDKUserCenterHelper.getInstance().validCodeByCid(
                activity,
                parameter,
                HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        // A success code with an empty body is treated as a failure and falls to
                        // the else branch.
                        if (resultCode == ResultCode.SUCCESS && !TextUtils.isEmpty(data)) {
                            HeLog.d(TAG + "verifySmsByCid 验证码校验");
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    // Uses whatever temp user the manager already holds; unlike
                                    // verifySmsByUser, this method does not call initTempUser
                                    // first. Its from is set to mobile before the response is
                                    // saved.
                                    HeSDKUserInfoManager.getInstance().getTempUser().setFrom(HeLoginChannel.mobile.name());
                                    // The raw response is handed to saveUserInfo; any exception
                                    // thrown while saving goes to the catch and is reported as a
                                    // failure.
                                    HeSDKUserInfoManager.getInstance().saveUserInfo(HeLoginChannel.mobile.name(), data);
                                    HeSDKAccountDcHelper.dcRequest(
                                            category, DcStep.BIND_CID.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", startTime);
                                    if (_listener != null) {
                                        // The listener gets the manager's temp user only after the
                                        // save and the success record have both completed.
                                        _listener.onVerifyCode(HeLoginChannel.mobile, source, 1, HeSDKUserInfoManager.getInstance().getTempUser(), "");
                                    }
                                } catch (Exception e) {
                                    // On failure the listener receives a null user together with
                                    // an error message.
                                    HeLog.e(TAG, "verifySmsByCid 解析ChannelUid发生异常:", e);
                                    HeSDKAccountDcHelper.dcRequest(
                                            category, DcStep.BIND_CID.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "解析ChannelUid发生异常", startTime);
                                    if(_listener != null) {
                                        _listener.onVerifyCode(HeLoginChannel.mobile, source, 0, null, "解析ChannelUid发生异常");
                                    }
                                }
                            }
                        } else {
                            // The listener's message here differs from the reason text stored in
                            // the analytics record.
                            HeLog.d(TAG + "verifySmsByCid verifySmsByCid 验证码校验");
                            HeSDKAccountDcHelper.dcRequest(
                                    category, DcStep.BIND_CID.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "验证码校验失败", startTime);
                            if(_listener != null) {
                                _listener.onVerifyCode(HeLoginChannel.mobile, source, 0, null, "验证码校验发生异常");
                            }
                        }
                    }
                }
        );

    }

    /**
     * 手机号获取验证码
     *
     * @param context     context
     * @param loginSource triggerPoint(登录触发点)
     * @param countryCode 国家代码
     * @param phone       手机号
     */
    public void sendSmsByUser(Context context, final String loginSource, final String countryCode, final String phone) {

        // 手机号验证
        if (countryCode.equals("86")) {
            // Only country code "86" is checked with RegexUtils.isMobile; other codes skip
            // validation. countryCode must not be null, because equals is called on it.
            if (!RegexUtils.isMobile(phone)) {
                HeLog.d(TAG + "sendSmsByUser 手机号格式错误");
                if (_listener != null) {
                    _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "手机号格式错误", 0, 0);
                }
                // A bad number returns before any analytics record or network call, so the
                // listener's status-0 callback is the only output.
                return;
            }
        }

        // Country code and phone are joined with a dash, e.g. "86" and "12345" give "86-12345".
        // The same string is sent as phone and used as the analytics uid, and verifySmsByUser
        // builds it the same way, so both steps refer to one number.
        final String channelUid = countryCode + "-" + phone;
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", channelUid);
        parameter.add("ip", NetworkUtils.getIpAddress(context));
        parameter.add("source", loginSource);

        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        // GET_CODE is the same step name that sendEmailByUser records; the channel argument tells
        // the two apart.
        long startTime = HeSDKAccountDcHelper.dcRequest(
                category, DcStep.GET_CODE.getBefore(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", 0);

        HeSDKUserCenterHelper.getInstance().getVerifyCode(
                context,
                parameter,
                HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    // No loading dialog is involved in this flow, so the callback only parses and
                    // reports.
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        // 获取验证码成功
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "sendSmsByUser 获取验证码成功");
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // Same parsing rule as sendSmsByCid: missing fields become 0, and
                                // only a malformed body counts as a failure.
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", startTime);
                                if(_listener != null) {
                                    _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 1, "", coolDownSeconds, codeLength);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码解析异常", startTime);
                                if(_listener != null) {
                                    _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码解析异常", 0, 0);
                                }
                            }

                        } else {
                            // The listener's message differs from the analytics reason for the
                            // same failure.
                            HeLog.d(TAG + "sendSmsByUser 获取验证码失败 " + data);
                            HeSDKAccountDcHelper.dcRequest(
                                    category, DcStep.GET_CODE.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码失败", startTime);
                            if(_listener != null) {
                                _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码发生异常", 0, 0);
                            }
                        }
                    }
                });

    }

    /**
     * 验证短信验证码结果
     *
     * @param context     context
     * @param loginSource triggerPoint(登录触发点)
     * @param countryCode 国家代码
     * @param phone       手机号
     * @param verifyCode  短信验证码
     */
    public void verifySmsByUser(
            Context context, final String loginSource, final String countryCode, final String phone,
            final String verifyCode) {

        // No phone-format check is done here; the inputs go straight into the login request.
        Parameter parameter = new Parameter();
        final String channelUid = countryCode + "-" + phone;
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", channelUid);
        parameter.add("code", verifyCode);
        // Unlike the send methods, this login request also carries the server node, an empty
        // subChannelName, and device model and brand from SysUtils.
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("subChannelName", "");
        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());

        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        // Recorded under LOGIN_CONFIRM, so analytics treats this verification as the login step.
        long startTime = HeSDKAccountDcHelper.dcRequest(
                category, DcStep.LOGIN_CONFIRM.getBefore(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", 0);

        // The temp user is reset for the mobile channel before the request is sent, and the
        // callback later passes the manager's temp user to the listener.
        HeSDKUserInfoManager.getInstance().initTempUser(HeLoginChannel.mobile.name());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(
                context,
                parameter,
                HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {

                        // 验证成功
                        if (resultCode == ResultCode.SUCCESS && !TextUtils.isEmpty(data)) {
                            HeLog.d(TAG + "verifySmsByUser 校验验证码");
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    // The save comes before the success record and the listener
                                    // call, so an exception while saving turns the whole result
                                    // into a failure.
                                    HeSDKUserInfoManager.getInstance().saveUserInfo(HeLoginChannel.mobile.name(), data);
                                    HeSDKAccountDcHelper.dcRequest(
                                            category, DcStep.LOGIN_CONFIRM.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "success", "", startTime);
                                    if(_listener != null) {
                                        _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 1, HeSDKUserInfoManager.getInstance().getTempUser(), "");
                                    }
                                } catch (Exception e) {
                                    HeLog.e(TAG, "verifySmsByUser 解析验证码失败:", e);
                                    HeSDKAccountDcHelper.dcRequest(
                                            category, DcStep.LOGIN_CONFIRM.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "解析验证码失败", startTime);
                                    if(_listener != null) {
                                        // The failure callback passes a null user, the same as the
                                        // verification-failure branch below.
                                        _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "解析发生异常");
                                    }
                                }
                            }
                        } else {
                            HeLog.d(TAG + "verifySmsByUser 验证码校验失败");
                            HeSDKAccountDcHelper.dcRequest(
                                    category, DcStep.LOGIN_CONFIRM.getAfter(), channelUid, HeLoginChannel.mobile.name(), "", "failed", "验证码校验失败", startTime);
                            if(_listener != null) {
                                _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "验证码校验失败");
                            }
                        }
                    }
                }
        );
    }

    /**
     * 邮箱获取验证码
     *
     * @param context     context
     * @param loginSource triggerPoint(登录触发点)
     * @param channel     渠道名称
     * @param email       邮箱地址
     */
    public void sendEmailByUser(Context context, final String loginSource, final String channel, final String email) {

        // The email address is sent as given, without any format check.
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        // channelName comes from the caller, while the analytics records and the listener always
        // use HeLoginChannel.email.
        parameter.add("channelName", channel);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("mail", email);
        // The IP goes under clientIp here instead of ip, and source is fixed to "app"; loginSource
        // is used only for the analytics category and the listener.
        parameter.add("clientIp", NetworkUtils.getIpAddress(context));
        parameter.add("source", "app");
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        // The raw email string is used as the analytics uid.
        long startTime = HeSDKAccountDcHelper.dcRequest(
                category, DcStep.GET_CODE.getBefore(), email, HeLoginChannel.email.name(), "", "success", "", 0);

        HeSDKUserCenterHelper.getInstance().getCodeByEmail(
                context, parameter, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // Same parsing rule as the SMS methods: missing fields become 0,
                                // and only a body that is not a JSON object reaches the catch.
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CODE.getAfter(), email, HeLoginChannel.email.name(), "", "success", "", startTime);
                                if(_listener != null) {
                                    _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 1, "", coolDownSeconds, codeLength);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                HeSDKAccountDcHelper.dcRequest(
                                        category, DcStep.GET_CODE.getAfter(), email, HeLoginChannel.email.name(), "", "failed", "获取验证码解析异常", startTime);
                                if(_listener != null) {
                                    // The listener's message adds a parse-error note that the
                                    // analytics reason does not have.
                                    _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "获取验证码失败,数据解析异常", 0, 0);
                                }
                            }
                        } else {
                            HeLog.d(TAG + "获取验证码失败");
                            // Any non-success result code is recorded as a failed GET_CODE step
                            // and reported to the listener with status 0 and zero cooldown and
                            // length.
                            HeSDKAccountDcHelper.dcRequest(
                                    category, DcStep.GET_CODE.getAfter(), email, HeLoginChannel.email.name(), "", "failed", "获取验证码失败", startTime);
                            if(_listener != null) {
                                _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "获取验证码失败", 0, 0);
                            }
                        }
                    }
                });
    }
}
