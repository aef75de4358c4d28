/*
 * Sends text to the audit host for review and turns the JSON reply into a callback result. A
 * lazily created shared instance holds the audit host, which setAuditHost must fill before
 * getAuditInfo is used. It also holds a header set built on first use from device and asset
 * values. A reply with code 0 passes its ret field on as SUCCESS. A server code other than 0, an
 * empty body, a transport error or unparsable JSON all become FAILED.
 */
package com.misarel.hei.net.censor;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * 内容审核接口
 */
public class HeSDKCensorHelper {

    private static final String TAG = "[HeSDKCensorHelper] ";
    private static HeSDKCensorHelper mInstance;
    /**
     * Starts empty, so a request made before setAuditHost goes to the bare path "api/audit/text".
     */
    private String auditHost = "";
    private Parameter parameter = null;

    private HeSDKCensorHelper() {
    }

    public static HeSDKCensorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKCensorHelper();
        }
        return mInstance;
    }

    public String getAuditHost() {
        return auditHost;
    }

    public void setAuditHost(String auditHost) {
        this.auditHost = auditHost;
    }

    /**
     * Cached after the first call, so the values read with the first context are sent on every
     * later request; later changes to assets or version are not picked up.
     */
    private Parameter getHeSDKHeader(Context context) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * 文本审核: SUCCESS carries ret {riskLevel, message, apiRequestId}; FAILED the server message or
     * the transport error.
     */
    public void getAuditInfo(Context context, Parameter params, final HeSDKNetCallback callback) {
        HttpRequest.POST(context, getAuditHost() + "api/audit/text", getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // An empty body counts as failure even without an exception; the message is then
                // the exception's text, or else the empty body itself.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "audit/text 请求失败: " + response, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, e != null ? e.getMessage() : response);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 when "code" is missing or not a number, so such a JSON object
                    // counts as success, and a missing ret then becomes "".
                    if (json.optInt("code") == 0) {
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, json.optString("ret"));
                    } else {
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, json.optString("message"));
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "audit/text failed " + response, ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }
}
