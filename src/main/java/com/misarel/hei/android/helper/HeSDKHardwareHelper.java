package com.misarel.hei.android.helper;

import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.utils.HeLog;

/**
 * 设备与页面能力处理类。WebActivity 通过反射新建本类并调用 processWebTag，所以需要公开的无参构造，
 * 结果监听也是静态的。
 */
public class HeSDKHardwareHelper {
    private static final String TAG = "[HeSDKHardware] ";

    private static HeSDKHardwareHelper instance;
    private static HeSDKResultListener _listener;

    public HeSDKHardwareHelper() {
    }

    public static HeSDKHardwareHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKHardwareHelper();
        }
        return instance;
    }

    public void setResultListener(HeSDKResultListener listener) {
        _listener = listener;
    }

    /**
     * Web页面状态：0 SDK关闭按钮关闭，1 web发给sdk的消息（msg 为消息的 query），2 web自己关闭
     */
    public void processWebTag(int code, String msg) {
        HeLog.d(TAG + "processWebTag code : " + code + " msg : " + msg);
        if (_listener != null) {
            _listener.onMessageReceived(code, "openweb", msg);
        }
    }
}
