package com.misarel.hei.net.dyconfig;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.net.callback.HeSDKNetCallback;

/**
 * Requests to the config host: the DC dynamic config, the hot config and the payment config. Each
 * callback gets the whole reply body; the caller reads its code.
 */
public class HeSDKConfigHelper {
    private static final String TAG = "[HeSDKConfig] ";
    private static final HeSDKConfigHelper instance = new HeSDKConfigHelper();

    private String configHost = "";

    private HeSDKConfigHelper() {
    }

    public static HeSDKConfigHelper getInstance() {
        return instance;
    }

    public void setConfigHost(String configHost) {
        this.configHost = configHost;
    }

    public void getDcDyConfig(Context context, Parameter params, HeSDKNetCallback callback) {
        post(context, "apiv3/service/config/dc", params, callback);
    }

    public void getDyConfig(Context context, Parameter params, HeSDKNetCallback callback) {
        post(context, "apiv3/service/config/hot", params, callback);
    }

    public void getPaymentConfig(Context context, Parameter params, HeSDKNetCallback callback) {
        post(context, "apiv3/service/config/client", params, callback);
    }

    private void post(Context context, String path, Parameter params, final HeSDKNetCallback callback) {
        final String url = configHost + path;
        Parameter header = new Parameter();
        header.add("Accept-Encoding", "gzip");
        HttpRequest.POST(context, url, header, params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                if (e != null || TextUtils.isEmpty(body)) {
                    HeLog.e(TAG, url + " failed: " + body, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, body);
                } else {
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, body);
                }
            }
        });
    }
}
