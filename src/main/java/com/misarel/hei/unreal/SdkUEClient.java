/*
 * Bridges a game's native layer and the Android SDK in both directions. The game calls the static
 * methods here, which forward to static SdkClient methods, to the SdkClient instance that init
 * stores in client, or straight to FileDownload and FileMD5Calculator. Results come back through
 * two listener objects, callback and downloadListener. Each of their methods builds a JSON object
 * with an EventName key and passes the status code, that name and the JSON text to the native
 * onSDKResult. The client field is the only state set here, and only init sets it, so init must
 * run before any method that calls through client.
 */
package com.misarel.hei.unreal;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.log.GameLog;
import com.misarel.hei.android.network.FileDownload;
import com.misarel.hei.android.network.FileMD5Calculator;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 虚幻引擎（UE） client
 */

public class SdkUEClient {

    /**
     * Prefix for every log line from this class; its trailing space separates it from the text
     * that the debug messages append after it.
     */
    private static final String TAG = "[SdkUEClient] ";
    /**
     * Set only by init. getCPUInfo, hasChannelVerified, the leaderboard, achievement, vibration
     * and notification methods and setEmailRegistSwitch all call through it, so until init runs it
     * is null and those calls throw NullPointerException.
     */
    private static SdkClient client;
    /**
     * Handed to SdkClient in init, it turns each SDK result into one onSDKResult call. Most of its
     * methods follow one pattern: put fields into a JSONObject, log any exception, then send.
     * Because the catch comes after all the puts, a throw partway through still sends the event
     * with the keys already added. Android's JSONObject.put removes the key when the value is
     * null, so a null string argument leaves that key out of the JSON the game receives.
     */
    public static SdkCallback callback = new SdkCallback() {
        // Empty body, so ad results are not forwarded to the game at all.
        @Override
        public void onAdResult(int states, String adType, String adResultEvent, String adResult, String adId) {
        }

        // The code goes out twice, as the onSDKResult code and under "States", so the game can
        // read the status from either place.
        @Override
        public void onAuthResult(int code, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnAuthResult");
                jsonObject.put("States", code);
                jsonObject.put("Message", message);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            // onSDKResult is an instance method, so each event creates a fresh SdkUEClient just to
            // reach it. The class has no instance fields, so any instance reaches the same native
            // code. The event name travels in the parameter eventName, and the full JSON text
            // in data.
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Only code becomes the call code; errorCode, orderId, message and paymentExtend ride only
        // inside the JSON. A null orderId or paymentExtend drops that key instead of sending a
        // null.
        @Override
        public void onPayResult(int code, int errorCode, String orderId, String message, String paymentExtend) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnPayResult");
                jsonObject.put("States", code);
                jsonObject.put("ErrorCode", errorCode);
                jsonObject.put("OrderId", orderId);
                jsonObject.put("Message", message);
                jsonObject.put("PaymentExtend", paymentExtend);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // ChannelName is not an argument: it is read from the temporary user held by
        // HeSDKUserInfoManager at the moment the callback runs. The token goes under "UserInfo"
        // and message under "ErrMsg". If that lookup chain throws, the catch logs it and the event
        // still goes out without ChannelName, because that put comes last.
        @Override
        public void onLogin(int code, String message, String channelUid, String token) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnLogin");
                jsonObject.put("States", code);
                jsonObject.put("ErrMsg", message);
                jsonObject.put("ChannelUid", channelUid);
                jsonObject.put("UserInfo", token);
                jsonObject.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Same payload shape as OnLogin, with ChannelName again taken from the temporary user
        // rather than from the arguments.
        @Override
        public void onSwitchAccount(int code, String message, String channelUid, String token) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnSwitchAccount");
                jsonObject.put("States", code);
                jsonObject.put("ErrMsg", message);
                jsonObject.put("ChannelUid", channelUid);
                jsonObject.put("UserInfo", token);
                jsonObject.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Unlike login and switch, ChannelName comes from HeSDKBuilder's bind channel name, so it
        // reflects what the builder holds for the bind flow, not the temporary user.
        @Override
        public void onBindAccount(int code, String message, String channelUid, String token) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnBindAccount");
                jsonObject.put("States", code);
                jsonObject.put("ErrMsg", message);
                jsonObject.put("ChannelUid", channelUid);
                jsonObject.put("UserInfo", token);
                jsonObject.put("ChannelName", HeSDKBuilder.getInstance().getBindChannelName());
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The capitalised method name is the one this override matches. states doubles as the call
        // code, and CoolDownSeconds and CodeLength pass through as given.
        @Override
        public void OnFetchMobileCode(int states, String errMsg, int coolDownSeconds, int codeLength) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnFetchMobileCode");
                jsonObject.put("States", states);
                jsonObject.put("ErrMsg", errMsg);
                jsonObject.put("CoolDownSeconds", coolDownSeconds);
                jsonObject.put("CodeLength", codeLength);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // No status comes with this event, so the call code is a fixed 0 and the JSON has no
        // States key; the game gets only NotifyInfo.
        @Override
        public void onLimitNotify(String notify) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnLimitNotify");
                jsonObject.put("NotifyInfo", notify);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(0, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Payload is just EventName and States, with the code repeated as the call code.
        @Override
        public void onLogout(int code) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnLogout");
                jsonObject.put("States", code);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The event name is OnExitGame, not OnExit. isShow is sent as the text "true" or "false"
        // rather than a JSON boolean, so the game must compare strings; the other boolean fields
        // in this listener are sent the same way.
        @Override
        public void onExit(int code, boolean isShow) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnExitGame");
                jsonObject.put("States", code);
                jsonObject.put("isShow", isShow ? "true" : "false");
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // granted is forwarded as a single string under "Granted", in whatever format the SDK
        // supplies; it is not parsed here.
        @Override
        public void onRequestPermissionResult(int states, String granted) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnRequestPermissionResult");
                jsonObject.put("States", states);
                jsonObject.put("Granted", granted);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Sends States and Message; a null message leaves the Message key out.
        @Override
        public void onShareResult(int states, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnShareResult");
                jsonObject.put("States", states);
                jsonObject.put("Message", message);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Unlike most events, no States key is put, only EventName and Message.
        @Override
        public void onNotificationResult(String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnNotificationResult");
                jsonObject.put("Message", message);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            // No status comes with the message, so the code is a fixed 0. The message is sent under
            // "Message".
            client.onSDKResult(0, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Progress is sent under the event name OnUpdateResult, with downloadSize under
        // "SoFarBytes" and totalSize under "TotalBytes", the same keys that downloadListener uses.
        // Both are longs, so sizes beyond the int range are kept whole in the JSON.
        @Override
        public void onDownloadResult(int states, long downloadSize, long totalSize) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnUpdateResult");
                jsonObject.put("States", states);
                jsonObject.put("SoFarBytes", downloadSize);
                jsonObject.put("TotalBytes", totalSize);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The finish event is named OnDownLoadResult, with a capital L, and is distinct from
        // OnUpdateResult above; the game must match each spelling exactly.
        @Override
        public void onDownloadFinish(int states) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnDownLoadResult");
                jsonObject.put("States", states);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // ipInfo is passed on as a string under IpInfo and is not parsed.
        @Override
        public void onIpInfoResult(int states, String ipInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnIpInfoResult");
                jsonObject.put("States", states);
                jsonObject.put("IpInfo", ipInfo);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Unlike the other handlers, this one parses nfcInfo as a JSON object and adds EventName
        // and States to it. The NFC fields therefore arrive at the top level of the payload, and
        // any nfcInfo key named EventName or States is overwritten.
        @Override
        public void onNfcInfoResult(int states, String nfcInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(nfcInfo);
                jsonObject.put("EventName", "OnNfcInfoResult");
                jsonObject.put("States", states);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // gpsInfo is nested as a plain string under GpsInfo, not parsed and merged the way nfcInfo
        // is.
        @Override
        public void onGpsInfoResult(int states, String gpsInfo) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject();
                jsonObject.put("EventName", "OnGpsInfoResult");
                jsonObject.put("States", states);
                jsonObject.put("GpsInfo", gpsInfo);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Sends States and Message with the states value as the call code.
        @Override
        public void onOpenWebResult(int states, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnOpenWebResult");
                jsonObject.put("States", states);
                jsonObject.put("Message", message);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // type is sent under "Type" exactly as given.
        @Override
        public void onNetWorkResult(int states, String type) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnNetWorkResult");
                jsonObject.put("States", states);
                jsonObject.put("Type", type);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }


        // The dialog type chooses the event name: type 1 gives OnAntiPopUpResult and type 0 gives
        // OnAuthPopUpResult. Any other type puts no EventName, so optString returns an empty
        // string and the game gets a call with an empty event name and only States. The call code
        // is states, not type.
        @Override
        public void onDialogClickResult(int type, int states) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (type == 1) {
                    jsonObject.put("EventName", "OnAntiPopUpResult");
                } else if (type == 0) {
                    jsonObject.put("EventName", "OnAuthPopUpResult");
                }
                jsonObject.put("States", states);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The status goes under "LinkStates", not "States", so game code that reads States for
        // every event finds nothing here. The same value is still the call code.
        @Override
        public void onHeadsetResult(int states, String type) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnHeadphonesLinkResult");
                jsonObject.put("LinkStates", states);
                jsonObject.put("Type", type);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Empty body: battery changes are not forwarded to the game.
        @Override
        public void onBatteryEntityDidChangeResult(int states, String batteryLevel, boolean isBatteryLowPowerMode, String batteryState) {

        }

        // The key "requestId" starts with a lower-case letter, unlike the other keys, and messages
        // is sent under the singular "Message".
        @Override
        public void onABTestResult(int code, String messages, String requestId) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnABTestResult");
                jsonObject.put("States", code);
                jsonObject.put("Message", messages);
                jsonObject.put("requestId", requestId);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // "apiRequestId" also keeps a lower-case first letter; riskLevel is passed through as a
        // string.
        @Override
        public void onAuditResult(int code, String riskLevel, String message, String apiRequestId) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnAuditResult");
                jsonObject.put("States", code);
                jsonObject.put("Message", message);
                jsonObject.put("RiskLevel", riskLevel);
                jsonObject.put("apiRequestId", apiRequestId);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The status code is the last parameter. It becomes both the call code and the "Code" key,
        // and there is no States key. Varified is sent as the text "true" or "false", under a key
        // spelled like the parameter.
        @Override
        public void onRealNameVerification(boolean varified, int adult, int age, int code) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnRealNameVerification");
                jsonObject.put("Varified", varified ? "true" : "false");
                jsonObject.put("Adult", adult);
                jsonObject.put("Age", age);
                jsonObject.put("Code", code);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Same fields as OnRealNameVerification but under the event name OnGetVarifiedInfo, so the
        // game tells the two apart only by name.
        @Override
        public void onVerifiedResult(boolean varified, int adult, int age, int code) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnGetVarifiedInfo");
                jsonObject.put("Varified", varified ? "true" : "false");
                jsonObject.put("Adult", adult);
                jsonObject.put("Age", age);
                jsonObject.put("Code", code);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // productInfo goes out as one string under the plural key ProductInfos. The
        // purchase-history and all-products events below use the same layout under their own
        // names.
        @Override
        public void onQueryMissOrder(int states, String productInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQueryMissOrder");
                jsonObject.put("States", states);
                jsonObject.put("ProductInfos", productInfo);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        @Override
        public void onQueryPurchaseHistory(int states, String productInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQueryPurchaseHistory");
                jsonObject.put("States", states);
                jsonObject.put("ProductInfos", productInfo);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        @Override
        public void onQueryAllProducts(int states, String productInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQueryAllProducts");
                jsonObject.put("States", states);
                jsonObject.put("ProductInfos", productInfo);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Adds PopupInfo to the verification fields. The code argument, fifth in order, is the
        // call code, and there is again no States key.
        @Override
        public void onQueryRealName(boolean varified, int adult, int age, String popupInfo, int code) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQueryRealName");
                jsonObject.put("Varified", varified ? "true" : "false");
                jsonObject.put("Adult", adult);
                jsonObject.put("Age", age);
                jsonObject.put("PopupInfo", popupInfo);
                jsonObject.put("Code", code);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // ChannelName comes from HeSDKBuilder's switch channel name, not from the temporary user
        // that onSwitchAccount reads, so the two switch events can report different channels.
        @Override
        public void onSwitchSDKAccount(int code, String message, String channelUid, String token) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnSwitchSDKAccount");
                jsonObject.put("States", code);
                jsonObject.put("ErrMsg", message);
                jsonObject.put("ChannelUid", channelUid);
                jsonObject.put("UserInfo", token);
                jsonObject.put("ChannelName", HeSDKBuilder.getInstance().getSwitchChannelName());
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The channel enum goes out by its constant name via name(). A null channel throws inside
        // the try, so the event is sent with only EventName, States, ErrMsg and LoginSource, and
        // without ChannelName, CoolDownSeconds or CodeLength.
        @Override
        public void onGetVerifyCode(HeLoginChannel channel, String loginSource, int states, String errMsg, int coolDownSeconds, int codeLength) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnGetVerifyCodeResult");
                jsonObject.put("States", states);
                jsonObject.put("ErrMsg", errMsg);
                jsonObject.put("LoginSource", loginSource);
                jsonObject.put("ChannelName", channel.name());
                jsonObject.put("CoolDownSeconds", coolDownSeconds);
                jsonObject.put("CodeLength", codeLength);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // user must not be null: a null user throws at getChannelUid, and the event then carries
        // only EventName, States, ErrMsg and LoginSource. ChannelName is taken from the user's
        // getFrom value; the channelName argument is not read.
        @Override
        public void onVerifyCode(HeLoginChannel channelName, String loginSource,int states, UserInfo user, String errMsg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnVerifyCodeResult");
                jsonObject.put("States", states);
                jsonObject.put("ErrMsg", errMsg);
                jsonObject.put("LoginSource", loginSource);
                jsonObject.put("ChannelUid", user.getChannelUid());
                jsonObject.put("ChannelName", user.getFrom());
                jsonObject.put("UserInfo", user);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // recordVideoResult is passed on as a string under RecordVideoResult.
        @Override
        public void onScreenRecordingResult(int states, String message, String recordVideoResult) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnScreenRecordingResult");
                jsonObject.put("States", states);
                jsonObject.put("Message", message);
                jsonObject.put("RecordVideoResult", recordVideoResult);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Same payload as OnABTestResult under its own event name; the messates argument fills
        // "Message".
        @Override
        public void OnABBatchTestResult(int code, String messates, String requestId) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnABBatchTestResult");
                jsonObject.put("States", code);
                jsonObject.put("Message", messates);
                jsonObject.put("requestId", requestId);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Logs the raw arguments at debug level before the event is built, so the image path shows
        // in the log even if building the JSON fails.
        @Override
        public void onScreenshotResult(int code, String message, String imageFilePath) {
            HeLog.d(TAG+"onScreenshotResult"+" states: "+code+" message: "+message+" filePath: "+imageFilePath);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnScreenshotResult");
                jsonObject.put("States", code);
                jsonObject.put("Message", message);
                jsonObject.put("ImageFilePath", imageFilePath);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The event name is OnQrCodeResult, and msg travels under "CodeInfo".
        @Override
        public void onScanCodeResult(int code, String msg) {
            HeLog.d(TAG+"onScanCodeResult"+" states: "+code+" info: "+msg );
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQrCodeResult");
                jsonObject.put("States", code);
                jsonObject.put("CodeInfo", msg);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }
        // Has no @Override, so the compiler does not check it against SdkCallback. It sends
        // OnQrCodeLoginResult with the same keys as OnQrCodeResult.
        public void onScanCodeLoginResult(int code, String msg) {
            HeLog.d(TAG+"onScanCodeResult"+" states: "+code+" info: "+msg );
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQrCodeLoginResult");
                jsonObject.put("States", code);
                jsonObject.put("CodeInfo", msg);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(code, jsonObject.optString("EventName"), jsonObject.toString());
        }

        @Override
        public void onGetEmailCode(int states, String message, long expireTime, long cooldownTime) {

            JSONObject jsonObject = new JSONObject();
            try {
                // The game must match this event name exactly, including its lower-case first
                // letter. The message argument is not sent, and cooldownTime goes out under
                // "CooldownTime".
                jsonObject.put("EventName", "onGetEmailCode");
                jsonObject.put("States", states);
                jsonObject.put("ExpireTime", expireTime);
                jsonObject.put("CooldownTime", cooldownTime);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // The message argument is not sent; only States and Pin reach the game.
        @Override
        public void onSavePin(int states, String message, String pin) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnSavePin");
                jsonObject.put("States", states);
                jsonObject.put("Pin", pin);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Only States is sent; message is dropped.
        @Override
        public void onVerifyPin(int states, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnVerifyPin");
                jsonObject.put("States", states);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Same shape as OnSavePin: States and Pin, without the message.
        @Override
        public void onResetPin(int states, String message, String pin) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnResetPin");
                jsonObject.put("States", states);
                jsonObject.put("Pin", pin);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Sends Mail with States; message is dropped.
        @Override
        public void onGetMail(int states, String message, String mail) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnGetMail");
                jsonObject.put("States", states);
                jsonObject.put("Mail", mail);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // hasLimitedAge travels as the text "true" or "false" under ParentalControls, and
        // limitedAmount as a string under RemainingMonthlyAmount; message is dropped. onQueryAge
        // below sends the same layout under OnQueryAge.
        @Override
        public void onReportUserAge(int states, String message, boolean hasLimitedAge, String limitedAmount) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnReportUserAgeResult");
                jsonObject.put("States", states);
                jsonObject.put("ParentalControls", hasLimitedAge?"true":"false");
                jsonObject.put("RemainingMonthlyAmount", limitedAmount);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        @Override
        public void onQueryAge(int states, String message, boolean hasLimitedAge, String limitedAmount) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnQueryAge");
                jsonObject.put("States", states);
                jsonObject.put("ParentalControls", hasLimitedAge?"true":"false");
                jsonObject.put("RemainingMonthlyAmount", limitedAmount);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // age and limitedAge go out as numbers, country as a string, and isReported as the text
        // "true" or "false" under IsReported.
        @Override
        public void onFetchUserRegionInfo(int states, String errMsg, int age, int limitedAge,String country,boolean isReported) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnFetchUserRegionInfoResult");
                jsonObject.put("States", states);
                jsonObject.put("ErrMsg", errMsg);
                jsonObject.put("Age", age);
                jsonObject.put("LimitedAge", limitedAge);
                jsonObject.put("Country", country);
                jsonObject.put("IsReported", isReported?"true":"false");
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(states, jsonObject.optString("EventName"), jsonObject.toString());
        }
    };
    /**
     * Passed only to FileDownload.down in fileDownload. Each method sends a fixed status tied to
     * its callback: 1 for success, 4 while downloading, 2 on pause and 0 on failure. The same
     * number goes under States and is used as the call code. Tag tells the game which download the
     * event belongs to.
     */
    private static HeSDKDownloadListener downloadListener = new HeSDKDownloadListener() {
        @Override
        public void onDownloadSuccess(String tag) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnDownloadSuccess");
                jsonObject.put("States", 1);
                jsonObject.put("Tag", tag);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(1, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // Fires repeatedly while a download runs; SoFarBytes over TotalBytes gives progress, for
        // example 262144 of 1048576 is 25 percent.
        @Override
        public void onDownloading(long soFarBytes, long totalBytes, String tag) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnDownloading");
                jsonObject.put("States", 4);
                jsonObject.put("TotalBytes", totalBytes);
                jsonObject.put("SoFarBytes", soFarBytes);
                jsonObject.put("Tag", tag);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(4, jsonObject.optString("EventName"), jsonObject.toString());
        }

        @Override
        public void onDownloadPause(long soFarBytes, long totalBytes, String tag) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnDownloadPause");
                jsonObject.put("States", 2);
                jsonObject.put("TotalBytes", totalBytes);
                jsonObject.put("SoFarBytes", soFarBytes);
                jsonObject.put("Tag", tag);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(2, jsonObject.optString("EventName"), jsonObject.toString());
        }

        // errorCode is a string here, unlike the int codes elsewhere, and errorMessage is sent
        // under "ErrorMsg".
        @Override
        public void onDownloadFailed(String tag, String errorCode, String errorMessage) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EventName", "OnDownloadFailed");
                jsonObject.put("States", 0);
                jsonObject.put("ErrorCode", errorCode);
                jsonObject.put("ErrorMsg", errorMessage);
                jsonObject.put("Tag", tag);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
            SdkUEClient client = new SdkUEClient();
            client.onSDKResult(0, jsonObject.optString("EventName"), jsonObject.toString());
        }
    };

    /**
     * Creating the SdkClient with the callback listener is how SDK results reach onSDKResult.
     * dcHost then goes to the static initDc. Calling init again replaces client with a new
     * SdkClient built from whatever callback holds at that moment.
     */
    public static void init(Activity activity, String dcHost) {
        client = new SdkClient(activity, callback);
        SdkClient.initDc(dcHost);
    }

    public static void login(String loginType) {
        SdkClient.login(loginType);
    }

    public static String getCountryCodeList() {
        return SdkClient.getCountryCodeList();
    }

    /**
     * The game-facing names differ from the SDK ones: fetchSmsByCid calls SdkClient.fetchSms, and
     * bindSmsByCid below calls verifySms, with arguments in the same order.
     */
    public static void fetchSmsByCid(String channelUid) {
        SdkClient.fetchSms(channelUid);
    }

    public static void bindSmsByCid(String smsCode,String channelUid) {
        SdkClient.verifySms(smsCode,channelUid);
    }

    /**
     * Declared native, so its body is supplied through JNI by a loaded native library. Every event
     * from both listeners goes through it as the status code, the event name and the full JSON
     * text. If the library has not registered it, the call throws UnsatisfiedLinkError.
     */
    public native void onSDKResult(int code, String eventName, String data);

    public static void fetchMobileCode(String mobile,String countryCode) {
        SdkClient.fetchMobileCode(mobile,countryCode);
    }

    public static void bindMobile(String mobile, String code, String countryCode) {
         SdkClient.bindMobile(mobile,code,countryCode);
    }

    public static void bindAccount(String channelName) {
        SdkClient.bindAccount(channelName);
    }

    public static void bindEmailAccount(String type) {
        SdkClient.bindEmailAccount(type);
    }

    public static void switchAccount(String loginType) {
        SdkClient.switchAccount(loginType);
    }

    /**
     * Calls SdkClient.switchSdkAccount, a different method from the switchAccount above.
     */
    public static void switchSDKAccount(String loginType) {
        SdkClient.switchSdkAccount(loginType);
    }

    /**
     * The no-argument form calls a separate SdkClient.logout overload rather than the channel form
     * with defaults filled in.
     */
    public static void logout() {
        SdkClient.logout();
    }

    public static void logout(String channelName){
        // The one-argument form always deletes the login record: deleteLoginRecord is true.
        SdkClient.logout(channelName,true);
    }

    /**
     * Lets the game decide whether the login record is kept, where the one-argument form always
     * deletes it.
     */
    public static void logout(String channelName, boolean deleteLoginRecord) {
        SdkClient.logout(channelName,deleteLoginRecord);
    }

    public static void submitRoleData(String builderData) {
        SdkClient.submitRoleData(builderData);
    }

    public static void reportAntiAddictExecute(String serverId) {
        SdkClient.reportAntiAddictExecute(serverId);
    }

    public static void setPushTopics(String[] topics) {
        SdkClient.setPushTopics(topics);
    }

    public static void openStoreReview() {
        SdkClient.openStoreReview();
    }

    public static void callPay(String builderJson) {
        SdkClient.callPay(builderJson);
    }

    public static void queryPurchaseHistory() {
        SdkClient.queryPurchaseHistory();
    }

    public static void requestAllProductInfo() {
        SdkClient.requestAllProductInfo();
    }

    public static boolean needRequestAllProductInfo(){
        return SdkClient.needRequestAllProductInfo();
    }

    /**
     * Each setConsent form calls its own SdkClient overload; the one-argument form passes no
     * autoRecord value.
     */
    public static void setConsent(boolean agree) {
        SdkClient.setConsent(agree);
    }

    public static void setConsent(boolean agree,boolean autoRecord) {
        SdkClient.setConsent(agree,autoRecord);
    }

    public static void dc(String event, String params) {
        SdkClient.dc(event,params);
    }

    public static void share(String details){SdkClient.share(details);}

    public static void showCommunity(String playerInfo){SdkClient.showCommunity(playerInfo);}

    /**
     * Turns JSON array text into a String array, so
     * ["android.permission.CAMERA","android.permission.RECORD_AUDIO"] becomes two elements, then
     * requests them with the given reason. Malformed text throws JSONException, which is logged,
     * and nothing is requested; "[]" requests an empty array.
     */
    public static void requestPermissionsWithContent(String permissions, String reason){
        try {
            JSONArray permissionsSet = new JSONArray(permissions);
            int length = permissionsSet.length();
            String[] realPermissions = new String[length];
            for(int i=0;i<length;i++){
                realPermissions[i] = permissionsSet.getString(i);
            }
            SdkClient.requestPermissions(realPermissions,reason);
        } catch (Exception e){
            HeLog.e(TAG,"解析异常",e);
        }
    }

    /**
     * Same parsing as requestPermissionsWithContent, with the reason passed as an empty string.
     */
    public static void requestPermissions(String permissions){
        try {
            JSONArray permissionsSet = new JSONArray(permissions);
            int length = permissionsSet.length();
            String[] realPermissions = new String[length];
            for(int i=0;i<length;i++){
                realPermissions[i] = permissionsSet.getString(i);
            }
            SdkClient.requestPermissions(realPermissions,"");
        } catch (Exception e){
            HeLog.e(TAG,"解析异常",e);
        }
    }

    public static void openAppPermissionSetting(){
        SdkClient.openAppPermissionSetting();
    }

    public static void openWifiSetting() {
        SdkClient.openWifiSetting();
    }

    /**
     * Parses the same JSON array format. A parse failure is logged and returns false, so a
     * malformed list gets the same answer as permissions that are not held.
     */
    public static boolean hasPermissions(String permissions){
        try {
            JSONArray permissionsSet = new JSONArray(permissions);
            int length = permissionsSet.length();
            String[] realPermissions = new String[length];
            for(int i=0;i<length;i++){
                realPermissions[i] = permissionsSet.getString(i);
            }
            return SdkClient.hasPermissions(realPermissions);
        } catch (Exception e){
            HeLog.e(TAG,"解析异常",e);
            return false;
        }
    }

    public static void exit() {SdkClient.exit();}

    public static void gameUpdate(boolean isCanDirectUpdate,String url,boolean isSupportResumeDownload) {
        SdkClient.gameUpdate(isCanDirectUpdate,url,isSupportResumeDownload);
    }

    public static void getIpInfo() {SdkClient.getIpInfo();}

    /**
     * Goes through the client instance, so it needs init first.
     */
    public static String getCPUInfo() {return client.getCPUInfo();}

    /**
     * getVerifiedInfo and queryRealName both call SdkClient.getVerifiedInfo; passing true here and
     * false in queryRealName is the only difference between them.
     */
    public static void getVerifiedInfo() {SdkClient.getVerifiedInfo(true);}

    public static void queryRealName() {SdkClient.getVerifiedInfo(false);}

    public static void startingRealNameVerification(String name, String idCard){SdkClient.realName(name, idCard);}

    public static String getDcPlatform() {
        return SdkClient.getDcPlatform();
    }

    /**
     * Another instance call that needs init to have set client.
     */
    public static boolean hasChannelVerified() {
        return client.hasChannelVerified();
    }

    public static String getDeviceUdid() {
        return SdkClient.getDeviceUdid();
    }

    public static boolean hasPrivacyDialog() {
        return SdkClient.hasPrivacyDialog();
    }

    public static void gdprSetting() {
        SdkClient.gdprSetting();
    }

    public static void killProcess() {
        SdkClient.killProcess();
    }

    public static void saveCrashInfo(String exception, String throwable, String stackTrace) {
        SdkClient.saveCrashInfo(exception, throwable, stackTrace);
    }

    /**
     * Lower-cases lv with Locale.US, so "WARN" becomes "warn" whatever the device locale (a
     * Turkish locale would otherwise map "I" differently), and fills errType with "ERROR". A null
     * lv throws NullPointerException before the SDK is reached.
     */
    public static void saveLogInfo(String eventId, String info,String lv) {
        SdkClient.saveLogInfo(eventId, info,lv.toLowerCase(Locale.US),"ERROR");
    }

    /**
     * Also upper-cases errType with Locale.US, so "fatal" becomes "FATAL"; both lv and errType
     * must be non-null.
     */
    public static void saveLogInfo(String eventId, String info,String lv,String errType) {
        SdkClient.saveLogInfo(eventId, info,lv.toLowerCase(Locale.US),errType.toUpperCase(Locale.US));
    }

    public static void setDefaultLanguage(String lang) {
        SdkClient.setDefaultLanguage(lang);
    }

    public static void setClipboard(String text) {
        SdkClient.setClipboard(text);
    }

    public static String getDcCommonInfo() {
        return SdkClient.getDcCommonInfo();
    }

    public static int getDcSeqId() {
        return SdkClient.getDcSeqId();
    }


    /**
     * Full form: the offsets, the margins and the close and back paths are passed through
     * unchanged.
     */
    public static void showWebPage(String url, String orientation,int offsetLeft, int offsetRight, int marginTop, int marginBottom, String closePath, String backPath) {
        SdkClient.showWebPage(url, orientation, offsetLeft, offsetRight, marginTop, marginBottom, closePath, backPath);
    }

    public static void showWebPage(String url, String orientation) {
        // Fills in zero offsets and margins and empty image paths. The url-only form below
        // calls a separate SdkClient.showWebPage overload instead.
        SdkClient.showWebPage(url, orientation, 0, 0, 0, 0, "", "");
    }

    public static void showWebPage(String url) {
        SdkClient.showWebPage(url);
    }


    public static String getCachePath() {
        return SdkClient.getCachePath();
    }

    public static String getDocumentsPath(boolean isDirectoryPath) {
        return SdkClient.getDocumentsPath(isDirectoryPath);
    }

    /**
     * The leaderboard and achievement methods from here to openAchievements all go through the
     * client instance, so each needs init to have run.
     */
    public static void openAssignLeaderboards(String lbID) {
        client.openAssignLeaderboards(lbID);
    }

    public static void openLeaderboards() {
        client.openLeaderboards();
    }

    public static void updateLbScore(String lbID, long score) {
        client.updateLbScore(lbID, score);
    }

    public static void achievementsUnlock(String achieveID, int step) {
        client.achievementsUnlock(achieveID, step);
    }

    public static void openAchievements() {
        client.openAchievements();
    }

    public static void trackEventAnalytics(String event, String params) {
        SdkClient.trackEventAnalytics(event, params);
    }

    /**
     * The no-argument form goes through SdkClient. The tag form below calls FileDownload
     * directly, so the two act on different download paths.
     */
    public static void pauseDownload() {
        SdkClient.pauseDownload();
    }

    public static boolean installApk(boolean force, String path) {
        return SdkClient.installApk(force, path);
    }

    public static void cleanDownLoad() {
        SdkClient.cleanDownLoad();
    }

    public static boolean isDownLoad(String url) {
        return SdkClient.isDownLoad(url);
    }

    /**
     * Unlike isDownLoad, this form returns nothing to the caller.
     */
    public static void isDownLoadAsync(String url) {
        SdkClient.isDownLoadAsync(url);
    }

    /**
     * The game-facing name differs: the call goes to SdkClient.processNfcInfo with completionApi
     * and data in the same order.
     */
    public static void getNfcInfo(String completionApi, String data) {
        SdkClient.processNfcInfo(completionApi,data);
    }

    public static int getHeadSetStatus() {
        return SdkClient.getHeadSetStatus();
    }

    public static void getGpsInfo() {
        SdkClient.processGpsInfo();
    }

    /**
     * Instance call on client; needs init first.
     */
    public static void setEmailRegistSwitch(boolean isOpen) {client.setEmailRegistSwitch(isOpen); }

    /**
     * Goes straight to FileDownload.deleallfile without going through SdkClient, unlike
     * cleanDownLoad above.
     */
    public static void clearAllDownload() {
        FileDownload.getInstance().deleallfile();
    }

    public static String getNetworkType() {
        return SdkClient.getNetworkType();
    }

    public static void showAuthDialog(String dialogUrl) {
        SdkClient.showAuthDialog(dialogUrl);
    }

    public static void getABTestInfo(String groupId) {
        SdkClient.getABTestInfo(groupId);
    }

    public static void getABBatchTestInfo(String groupIdList)
    {
        SdkClient.getAbBatchTestInfo(groupIdList);
    }

    public static void lockABTest(String groupId) {SdkClient.lockABTest(groupId);}

    public static void getAuditInfo(String platform, String content, String callApi) {
        SdkClient.getAuditInfo(platform, content, callApi);
    }

    /**
     * Both createOneShot forms and the waveform and cancel methods below go through the client
     * instance, so they need init first.
     */
    public static void createOneShot(int milliseconds) {client.createOneShot(milliseconds); }

    public static void createOneShot(int milliseconds, int amplitude) {client.createOneShot(milliseconds, amplitude);}

    /**
     * Parses comma-separated timings: "0,200,100" becomes {0, 200, 100}. Null or empty input
     * returns without vibrating. Long.valueOf does not trim, so "0, 200" throws an uncaught
     * NumberFormatException, as does an empty item such as "0,,100", while a trailing comma as in
     * "0,200," is dropped by split. repeat is passed on unchanged.
     */
    public static void createWaveform(String timings, int repeat) {
        if (!TextUtils.isEmpty(timings)) {
            String[] time = timings.split(",");
            long[] vibratorTime = new long[time.length];
            for (int i = 0; i < time.length; i++) {
                vibratorTime[i] = Long.valueOf(time[i]);
            }
            client.createWaveform(vibratorTime, repeat);
        }
    }

    public static void vibrateCancel() {
        client.vibrateCancel();
    }

    /**
     * Both gesture-exclusion methods have empty bodies, so calling them has no effect.
     */
    public static void removeGestureExclusion(){}

    public static void updateGestureExclusion(){}

    /**
     * Instance call; needs init first.
     */
    public static boolean isNotificationEnabled() {return client.isNotificationEnabled();}

    /**
     * The game-facing name differs: it calls SdkClient.openNotificationSetting.
     */
    public static void gotoNotificationSet() {SdkClient.openNotificationSetting();}

    public static void forceNativeCrash() {
        SdkClient.testNativeCrash();
    }

    public static void setGameHotfixVersion(String version) {
        SdkClient.setGameHotfixVersion(version);
    }

    /**
     * This method and the three code methods after it forward every argument, callApi included, in
     * the same order.
     */
    public static void getCodeByChannelUid(String channelUid, String loginSource, String callApi) {
        SdkClient.getCodeByChannelUid(channelUid, loginSource, callApi);
    }

    public static void verifyCodeByChannelUid(String channelUid, String code, String source, String callApi) {
        SdkClient.verifyCodeByChannelUid(channelUid, code, source, callApi);
    }

    public static void getCodeByUser(String user, String codeScene, String countryCode, String callApi) {
        SdkClient.getCodeByUser(user, codeScene, countryCode, callApi);
    }

    public static void verifyCodeByUser(String user, String code, String codeScene, String countryCode,String callApi) {
        SdkClient.verifyCodeByUser(user, code, codeScene, countryCode, callApi);
    }

    public static void screenRecording(String fileName,String callbackMethod) {SdkClient.screenRecording(fileName,callbackMethod);}


    public static boolean isHapticFeedbackEnabled() {return SdkClient.isHapticFeedbackEnabled();}

    public static void openStorageSetting() {SdkClient.openStorageSetting();}

    public static boolean switchIcon(String iconName) {return  SdkClient.switchIcon(iconName);}

    public static void startUserScreenshotMonitor(){SdkClient.startUserScreenshotMonitor();}

    /**
     * Reorders the arguments: the game passes msg, lvl, tag, but GameLog.print takes tag first,
     * then lvl, then msg.
     */
    public static void print(String msg, int lvl, String tag) {
        GameLog.print(tag, lvl, msg);
    }

    /**
     * Logs every setting, then starts the download with downloadListener. Progress, pause, success
     * and failure for these downloads therefore reach the game as OnDownloading, OnDownloadPause,
     * OnDownloadSuccess and OnDownloadFailed. downloadinfo is passed on as text.
     */
    public static void fileDownload(String downloadinfo, boolean isSerial, boolean wifiRequired, int maxThreadCount, int minIntervalMillis) {
        HeLog.d(TAG+"Game call Android --- fileDownload"+" downloadinfo : "+downloadinfo+" serial: "+isSerial+"  wifi: "+wifiRequired+"  count: "+maxThreadCount+"  minIntervalMillis: "+minIntervalMillis);
        FileDownload.getInstance().down(downloadinfo,isSerial,wifiRequired,maxThreadCount,minIntervalMillis, downloadListener);
    }

    /**
     * Applies only when both values are positive: (5000, 10000) calls setUp with the application
     * from HeSDKBuilder, while (5000, 0) or (0, 10000) does nothing beyond the log line.
     */
    public static void fileDownloadSet(int connectTimeOut, int readTimeOut) {
        HeLog.d(TAG+"Game call Android --- fileDownloadSet "+"  connectTimeout: "+connectTimeOut+"  readTimeout: "+readTimeOut);
        if(connectTimeOut > 0 && readTimeOut > 0) {
            FileDownload.getInstance().setUp(HeSDKBuilder.getInstance().getApplication(), connectTimeOut, readTimeOut);
        }
    }
    /**
     * Pauses every FileDownload entry, where pauseDownload(tag) pauses one.
     */
    public static void pauseAllDownload() {
        HeLog.d(TAG+"Game call Android --- pauseAllDownload");
        FileDownload.getInstance().pauseAllDownload();
    }
    /**
     * Pauses only the FileDownload entry named by tag. Its events come back through
     * downloadListener.
     */
    public static void pauseDownload(String tag) {
        HeLog.d(TAG+"Game call Android --- pauseDownload"+" tag : "+tag);
        FileDownload.getInstance().pauseDownload(tag);
    }
    /**
     * Deletes by tag and target path through FileDownload.delefile.
     */
    public static void clearDownload(String tag, String filepath) {
        HeLog.d(TAG+"Game call Android --- clearDownload"+" tag : "+tag+" targetFilePath: "+filepath);
        FileDownload.getInstance().delefile(tag,filepath);
    }
    /**
     * Logs the tag before the lookup and the value after it, so each query leaves two debug lines;
     * getTotal does the same. Together they give progress, for example getSoFar 300 and getTotal
     * 1200 mean a quarter done.
     */
    public static long getSoFar(String tag) {
        HeLog.d(TAG+"Game call Android --- getSoFar  Tag: "+tag);
        long soFar = FileDownload.getInstance().getSoFar(tag);
        HeLog.d(TAG+"Game call Android --- getSoFar  : "+soFar);
        return soFar;
    }
    public static long getTotal(String tag) {
        HeLog.d(TAG+"Game call Android --- getTotal  Tag: "+tag);
        long total = FileDownload.getInstance().getTotal(tag);
        HeLog.d(TAG+"Game call Android --- getTotal  : "+total);
        return total;
    }
    /**
     * Returns true only when both the expected and the computed digest are non-empty and equal
     * ignoring case, so an upper-case expected value matches a lower-case computed one. An empty
     * expected value, or a null or empty computed value, gives false rather than an exception.
     */
    public static boolean calculateFileMD5(String filePath, String currentMD5) {
        HeLog.d(TAG+"Game call Android --- CalculateFileMD5  "+"Path: "+filePath+"  MD5"+currentMD5);
        String fileMd5 = FileMD5Calculator.calculateFileMD5(filePath);
        if (!TextUtils.isEmpty(currentMD5) && !TextUtils.isEmpty(fileMd5)) {
            return fileMd5.equalsIgnoreCase(currentMD5);
        } else {
            return false;
        }
    }

    /**
     * The game-facing name differs: getQrCode calls SdkClient.getScanCode.
     */
    public static void getQrCode() {
        SdkClient.getScanCode();
    }
    public static void generateQrLoginInfo() {
        SdkClient.generateQrLoginInfo();
    }

    public static void getEmailCode(String mail) {
        SdkClient.getEmailCode(mail);
    }

    public static void savePin(String email, String code, String pin){
        SdkClient.savePin(email, code, pin);
    }

    public static void verifyPin(String pin){
        SdkClient.verifyPin(pin);
    }

    public static void resetPin(String code, String pin){
        SdkClient.resetPin(code, pin);
    }

    public static void getMail() {
        SdkClient.getMail();
    }

    /**
     * The age goes to the SDK as an int, unchanged.
     */
    public static void reportUserAge(int age) {
        SdkClient.reportUserAge(age);
    }
    /**
     * forceUpdate is passed on unchanged to SdkClient.fetchUserRegionInfo.
     */
    public static void fetchUserRegionInfo(boolean forceUpdate) {
        SdkClient.fetchUserRegionInfo(forceUpdate);
    }
    public static void queryAgeLimitInfo() {
        SdkClient.queryAgeLimitInfo();
    }

    public static void clearDeepLinkData() {
        SdkClient.clearDeepLinkData();
    }

    public static void queryMissOrder() {
        SdkClient.queryMissOrder();
    }
}
