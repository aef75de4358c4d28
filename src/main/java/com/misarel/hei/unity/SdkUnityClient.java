/*
 * Connects a native SDK client to a Unity game in both directions. The constructor builds an
 * SdkClient with an SdkCallback, and each override packs its arguments into a JSONObject. It then
 * sends the text through UnityPlayer.UnitySendMessage to the "HeGameSDK" object's "ForwardEvent"
 * method, so Unity tells events apart by the "EventName" key. The static methods carry Unity's
 * calls the other way, either to SdkClient static methods or to the shared static client instance.
 * Those that use the instance need the constructor to have run first, or they throw
 * NullPointerException; sendMessage instead drops messages until then.
 */
package com.misarel.hei.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.log.GameLog;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONObject;

public class SdkUnityClient {
    /**
     * Prefix for every log line from this class; it ends with a space so the concatenated debug
     * lines in the screenshot, scan, battery and ad callbacks stay readable.
     */
    private final static String TAG = "[SdkUnityClient] ";

    /**
     * Set only by the constructor and shared by all static methods; building a second
     * SdkUnityClient replaces it, so later instance calls such as getCPUInfo or openLeaderboards
     * go to the newest client.
     */
    private static SdkClient client;

    /**
     * UnitySendMessage takes a game object name, a method name and one string, so these two
     * constants decide where every event lands; the Unity side must have an object with this name
     * and a ForwardEvent method taking a string, and renaming either one on one side only cuts off
     * all callbacks.
     */
    private static final String object = "HeGameSDK";
    private static final String callbackName = "ForwardEvent";

    /**
     * The activity is handed straight to SdkClient; the callback below is the only route by which
     * asynchronous SDK results reach Unity, so this constructor has to run before any call whose
     * result arrives as an event.
     */
    public SdkUnityClient(Activity activity) {
        client = new SdkClient(activity, new SdkCallback() {
            // A state of 0 and message "ok" give a string such as
            // {"EventName":"OnAuthResult","States":0,"Message":"ok"}; Unity reads the status from
            // "States" in most events, so keep that key name unchanged.
            @Override
            public void onAuthResult(int state, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnAuthResult");
                    json.put("States", state);
                    json.put("Message", message);
                } catch (Exception e) {
                    // JSONObject.put removes the key when the value is null rather than storing
                    // it, so a null message just leaves "Message" out; if a step does throw, the
                    // error is logged and the message is still sent with only the keys added
                    // before the failure.
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Sends both the overall code and the separate errorCode, and passes ext through
            // unchanged as "PaymentExtend" so the game gets back whatever it attached to the
            // payment request.
            @Override
            public void onPayResult(int code, int errorCode, String orderNo, String message, String ext) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnPayResult");
                    json.put("States", code);
                    json.put("ErrorCode", errorCode);
                    json.put("OrderId", orderNo);
                    json.put("Message", message);
                    json.put("PaymentExtend", ext);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The channel name does not come from the callback arguments: it is read from the user
            // manager's temporary user when the callback fires, and the access token is sent under
            // the key "UserInfo".
            @Override
            public void onLogin(int code, String message, String uid, String accessToken) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnLogin");
                    json.put("States", code);
                    json.put("ErrMsg", message);
                    json.put("ChannelUid", uid);
                    json.put("UserInfo", accessToken);
                    // If this lookup chain throws, the catch below logs it and Unity still gets
                    // the event, only without "ChannelName".
                    json.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same layout as OnLogin, including the channel name taken from the temporary user, so
            // the game can handle both events with one parser and branch on EventName.
            @Override
            public void onSwitchAccount(int code, String message, String uid, String accessToken) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnSwitchAccount");
                    json.put("States", code);
                    json.put("ErrMsg", message);
                    json.put("ChannelUid", uid);
                    json.put("UserInfo", accessToken);
                    json.put("ChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Unlike login and switch, the channel name here comes from the builder's bind channel
            // name, so it describes the account being bound rather than the one logged in.
            @Override
            public void onBindAccount(int code, String message, String uid, String accessToken) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnBindAccount");
                    json.put("States", code);
                    json.put("ErrMsg", message);
                    json.put("ChannelUid", uid);
                    json.put("UserInfo", accessToken);
                    json.put("ChannelName", HeSDKBuilder.getInstance().getBindChannelName());
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The method name starts with a capital letter, as the SdkCallback interface declares
            // it; the cooldown and code length let the game disable the resend button and size the
            // input field.
            @Override
            public void OnFetchMobileCode(int states, String message, int coolDownSeconds, int codeLength) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnFetchMobileCode");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("CoolDownSeconds", coolDownSeconds);
                    json.put("CodeLength", codeLength);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Carries only "NotifyInfo" and no "States" key, so Unity code that expects a state in
            // every event must allow for its absence here.
            @Override
            public void onLimitNotify(String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnLimitNotify");
                    json.put("NotifyInfo", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            @Override
            public void onLogout(int state) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnLogout");
                    json.put("States", state);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The flag is sent as the string "true" or "false", not as a JSON boolean, so Unity
            // must compare text; the event name is "OnExitGame", not "OnExit".
            @Override
            public void onExit(int state, boolean show) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnExitGame");
                    json.put("States", state);
                    json.put("isShow", show ? "true" : "false");
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The message argument is sent under "Granted", so whatever list or text the SDK
            // reports as granted reaches Unity in that key.
            @Override
            public void onRequestPermissionResult(int code, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnRequestPermissionResult");
                    json.put("States", code);
                    json.put("Granted", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The channel argument is sent under "Message", not under a channel key.
            @Override
            public void onShareResult(int state, String channel) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnShareResult");
                    json.put("States", state);
                    json.put("Message", channel);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            @Override
            public void onNotificationResult(String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnNotificationResult");
                    json.put("Message", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Progress goes out under the event name "OnUpdateResult" with byte counts as JSON
            // longs; for example 524288 of 2097152 bytes lets the game show 25 percent.
            @Override
            public void onDownloadResult(int state, long currentSize, long totalSize) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnUpdateResult");
                    json.put("States", state);
                    json.put("SoFarBytes", currentSize);
                    json.put("TotalBytes", totalSize);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Completion uses a different event name, "OnDownLoadResult", and carries only a
            // state, so progress and completion arrive at the same ForwardEvent and differ only by
            // EventName.
            @Override
            public void onDownloadFinish(int state) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnDownLoadResult");
                    json.put("States", state);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            @Override
            public void onIpInfoResult(int state, String ipInfo) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnIpInfoResult");
                    json.put("States", state);
                    json.put("IpInfo", ipInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Instead of nesting the payload, this merges the SDK's JSON text into the top level,
            // so nfcInfo {"id":"a1"} with state 0 becomes
            // {"id":"a1","EventName":"OnNfcInfoResult","States":0}, and payload keys called
            // EventName or States are overwritten.
            @Override
            public void onNfcInfoResult(int state, String nfcInfo) {
                JSONObject json = new JSONObject();
                try {
                    // If nfcInfo is not valid JSON, the constructor throws before any key is set,
                    // json stays the empty object made above, and Unity receives "{}" with no
                    // EventName.
                    json = new JSONObject(nfcInfo);
                    json.put("EventName", "OnNfcInfoResult");
                    json.put("States", state);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Uses the same merge as the NFC handler, so invalid gpsInfo text also reaches Unity
            // as "{}", and valid text has EventName and States added beside its own keys.
            @Override
            public void onGpsInfoResult(int state, String gpsInfo) {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(gpsInfo);
                    json.put("EventName", "OnGpsInfoResult");
                    json.put("States", state);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // A plain state-and-message event; the message is sent as it is.
            @Override
            public void onOpenWebResult(int states, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnOpenWebResult");
                    json.put("States", states);
                    json.put("Message", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The message argument is the network type and is sent under "Type".
            @Override
            public void onNetWorkResult(int states, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnNetWorkResult");
                    json.put("States", states);
                    json.put("Type", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The dialog type picks the event name and the click result goes out as "States".
            @Override
            public void onDialogClickResult(int dialogType, int result) {
                JSONObject json = new JSONObject();
                try {
                    // 1: anti-addiction dialog, 0: auth dialog
                    if(dialogType == 1) {
                        json.put("EventName", "OnAntiPopUpResult");
                    } else if(dialogType == 0) {
                        json.put("EventName", "OnAuthPopUpResult");
                    }
                    // States is added whatever the dialog type is, so dialogType 2 with result 1
                    // sends {"States":1} with no EventName at all.
                    json.put("States", result);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The status goes under "LinkStates" rather than "States", unlike almost every other
            // event here.
            @Override
            public void onHeadsetResult(int linkStates, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnHeadphonesLinkResult");
                    json.put("LinkStates", linkStates);
                    json.put("Type", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Keeps requestId in lower camel case, so the game can match the answer to the request
            // it made.
            @Override
            public void onABTestResult(int code, String message, String requestId) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnABTestResult");
                    json.put("States", code);
                    json.put("Message", message);
                    json.put("requestId", requestId);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The risk level goes under "RiskLevel" and the request id under "apiRequestId", a
            // different key name from the "requestId" of the AB test events.
            @Override
            public void onAuditResult(int code, String level, String message, String requestId) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnAuditResult");
                    json.put("States", code);
                    json.put("Message", message);
                    json.put("RiskLevel", level);
                    json.put("apiRequestId", requestId);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The verified flag goes out as the string "true" or "false" under the key spelled
            // "Varified", and age and adult go out as numbers.
            @Override
            public void onRealNameVerification(boolean isVarified, int adult, int age, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnRealNameVerification");
                    json.put("Varified", isVarified ? "true" : "false");
                    json.put("Adult", adult);
                    json.put("Age", age);
                    json.put("Code", errCode);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same keys as OnRealNameVerification, but sent as "OnGetVarifiedInfo", so Unity tells
            // a fresh verification from a status query by event name alone.
            @Override
            public void onVerifiedResult(boolean isVarified, int adult, int age, int code) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnGetVarifiedInfo");
                    json.put("Varified", isVarified ? "true" : "false");
                    json.put("Adult", adult);
                    json.put("Age", age);
                    json.put("Code", code);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // ProductInfos holds message as a plain string; if that string is JSON text, it
            // arrives escaped inside the outer object, and Unity must parse it a second time,
            // unlike the NFC and GPS events, whose payload is merged.
            @Override
            public void onQueryMissOrder(int code, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQueryMissOrder");
                    json.put("States", code);
                    json.put("ProductInfos", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same shape as OnQueryMissOrder: the history payload is a nested string that still
            // has to be parsed.
            @Override
            public void onQueryPurchaseHistory(int code, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQueryPurchaseHistory");
                    json.put("States", code);
                    json.put("ProductInfos", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same shape again; the product list stays a string value under "ProductInfos".
            @Override
            public void onQueryAllProducts(int code, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQueryAllProducts");
                    json.put("States", code);
                    json.put("ProductInfos", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Adds "PopupInfo" to the realname keys, and the verified flag again goes out as a
            // string.
            @Override
            public void onQueryRealName(boolean isVarified, int adult, int age, String popupInfo, int code) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQueryRealName");
                    json.put("Varified", isVarified ? "true" : "false");
                    json.put("Adult", adult);
                    json.put("Age", age);
                    json.put("PopupInfo", popupInfo);
                    json.put("Code", code);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The channel name comes from the builder's switch channel name, not from the
            // temporary user that OnSwitchAccount uses.
            @Override
            public void onSwitchSDKAccount(int code, String message, String uid, String accessToken) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnSwitchSDKAccount");
                    json.put("States", code);
                    json.put("ErrMsg", message);
                    json.put("ChannelUid", uid);
                    json.put("UserInfo", accessToken);
                    json.put("ChannelName", HeSDKBuilder.getInstance().getSwitchChannelName());
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The channel goes out as the enum constant's name(); a null loginChannel throws here,
            // and the event is then sent without ChannelName, CoolDownSeconds or CodeLength.
            @Override
            public void onGetVerifyCode(HeLoginChannel loginChannel, String loginSource, int states, String message, int coolDownSeconds, int codeLength) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnGetVerifyCodeResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("LoginSource", loginSource);
                    json.put("ChannelName", loginChannel.name());
                    json.put("CoolDownSeconds", coolDownSeconds);
                    json.put("CodeLength", codeLength);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // ChannelUid and ChannelName come from userInfo, and "UserInfo" is given the object
            // itself rather than a token string as in the login events; a null userInfo throws at
            // the first getter, so only EventName, States, ErrMsg and LoginSource go out.
            @Override
            public void onVerifyCode(HeLoginChannel channel, String loginSource, int states, UserInfo userInfo, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnVerifyCodeResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("LoginSource", loginSource);
                    json.put("ChannelUid", userInfo.getChannelUid());
                    json.put("ChannelName", userInfo.getFrom());
                    json.put("UserInfo", userInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The record result string is passed through under "RecordVideoResult" without
            // parsing.
            @Override
            public void onScreenRecordingResult(int states, String message, String recordVideoResult) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnScreenRecordingResult");
                    json.put("States", states);
                    json.put("Message", message);
                    json.put("RecordVideoResult", recordVideoResult);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The method name starts with a capital letter as the interface declares it, and it
            // uses the same keys as OnABTestResult, so one parser handles both.
            @Override
            public void OnABBatchTestResult(int code, String message, String requestId) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnABBatchTestResult");
                    json.put("States", code);
                    json.put("Message", message);
                    json.put("requestId", requestId);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Logs the state, message and file path before building the event, so the debug log
            // shows the screenshot result even if delivery to Unity fails.
            @Override
            public void onScreenshotResult(int code, String message, String imageFilePath) {
                HeLog.d(TAG + "onScreenshotResult states: " + code + " message: "+ message + " filePath: " + imageFilePath);
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnScreenshotResult");
                    json.put("States", code);
                    json.put("Message", message);
                    json.put("ImageFilePath", imageFilePath);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Scan results go out under the event name "OnQrCodeResult", with the decoded text
            // under "CodeInfo".
            @Override
            public void onScanCodeResult(int states, String codeInfo) {
                HeLog.d(TAG + "onScanCodeResult code: " + states + " info: "+ codeInfo);
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQrCodeResult");
                    json.put("States", states);
                    json.put("CodeInfo", codeInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Uses the same keys as the scan result and differs only by EventName, so Unity must
            // branch on it to tell a QR login from a plain scan.
            @Override
            public void onScanCodeLoginResult(int states, String codeInfo) {
                HeLog.d(TAG + "OnQrCodeLoginResult code: " + states + " info: "+ codeInfo);
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQrCodeLoginResult");
                    json.put("States", states);
                    json.put("CodeInfo", codeInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // IsBatteryLowPowerMode is put as a real JSON boolean, unlike the "true" and "false"
            // strings used for flags elsewhere, while battery level and state stay strings.
            @Override
            public void onBatteryEntityDidChangeResult(int states, String batteryLevel, boolean isBatteryLowPowerMode, String batteryState) {
                HeLog.d(TAG + "onBatteryEntityDidChangeResult states: " + states + " batteryLevel: "+ batteryLevel + " isBatteryLowPowerMode: " + isBatteryLowPowerMode + " batteryState: " + batteryState);
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnBatteryEntityDidChangeResult");
                    json.put("States", states);
                    json.put("BatteryLevel", batteryLevel);
                    json.put("IsBatteryLowPowerMode", isBatteryLowPowerMode);
                    json.put("BatteryState", batteryState);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Every ad argument is passed through as a string, so the ad type and result event
            // names come from the SDK unchanged.
            @Override
            public void onAdResult(int states, String adType, String adResultEvent, String adResult, String adId) {
                HeLog.d(TAG + "onAdResult states: " + states + " adType: "+ adType + " adResultEvent: " + adResultEvent + " adResult: " + adResult + " adId: " + adId);
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnAdResult");
                    json.put("States", states);
                    json.put("AdType", adType);
                    json.put("AdResultEvent", adResultEvent);
                    json.put("AdResult", adResult);
                    json.put("AdId", adId);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Expiry and cooldown are sent as JSON longs in whatever unit the SDK reports them.
            @Override
            public void onGetEmailCode(int states, String message, long expireTime, long cooldownTime) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnGetEmailCodeResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("ExpireTime", expireTime);
                    json.put("CooldownTime", cooldownTime);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The pin is echoed back in the event under "Pin".
            @Override
            public void onSavePin(int states, String message, String pin) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnSavePinResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("Pin", pin);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Carries only a state and an error message, with no pin.
            @Override
            public void onVerifyPin(int states, String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnVerifyPinResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same keys as OnSavePinResult, differing only by EventName.
            @Override
            public void onResetPin(int states, String message, String pin) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnResetPinResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("Pin", pin);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The mail address goes out under "Mail".
            @Override
            public void onGetMail(int states, String message, String mail) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnGetMailResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("Mail", mail);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // The parental control flag is a "true" or "false" string, and the remaining monthly
            // amount stays a string, not a number.
            @Override
            public void onReportUserAge(int states, String message, boolean hasLimitedAge, String limitedAmount) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnReportUserAgeResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("ParentalControls", hasLimitedAge ? "true" : "false");
                    json.put("RemainingMonthlyAmount", limitedAmount);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Same keys as OnReportUserAgeResult under a different event name, so one parser
            // covers both.
            @Override
            public void onQueryAge(int states, String message, boolean hasLimitedAge, String limitedAmount) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnQueryAgeLimitInfoResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("ParentalControls", hasLimitedAge ? "true" : "false");
                    json.put("RemainingMonthlyAmount", limitedAmount);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }

            // Age and limited age are numbers, the country is a string, and the reported flag is
            // again a "true" or "false" string.
            @Override
            public void onFetchUserRegionInfo(int states, String message, int age, int limitedAge, String country, boolean isReported) {
                JSONObject json = new JSONObject();
                try {
                    json.put("EventName", "OnFetchUserRegionInfoResult");
                    json.put("States", states);
                    json.put("ErrMsg", message);
                    json.put("Age", age);
                    json.put("LimitedAge", limitedAge);
                    json.put("Country", country);
                    json.put("IsReported", isReported ? "true" : "false");
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(object, callbackName, json.toString());
            }
        });
    }

    /**
     * Sends an arbitrary message on the same Unity channel as the SDK events; it is dropped
     * without notice when the constructor has not run, and any exception from UnitySendMessage is
     * logged rather than thrown.
     */
    public static void sendMessage(String message) {
        try {
            if(client != null) {
                UnityPlayer.UnitySendMessage(object, callbackName, message);
            }
        } catch (Exception ex) {
            HeLog.e(TAG, "sendMessage error " + ex.getMessage(), ex);
        }
    }

    public static void initDc(String dcHost) {
        SdkClient.initDc(dcHost);
    }

    public static void login(String loginType) {
        SdkClient.login(loginType);
    }

    public static String getCountryCodeList() {
        return SdkClient.getCountryCodeList();
    }

    /**
     * Forwards to SdkClient.fetchSms; the name here differs from the SdkClient name.
     */
    public static void fetchSmsByCid(String channelUid) {
        SdkClient.fetchSms(channelUid);
    }

    /**
     * Forwards to SdkClient.verifySms with the SMS code first and the channel uid second, matching
     * this method's own argument order.
     */
    public static void bindSmsByCid(String smsCode, String channelUid) {
        SdkClient.verifySms(smsCode, channelUid);
    }

    public static void fetchMobileCode(String phoneNumber, String countryCode) {
        SdkClient.fetchMobileCode(phoneNumber, countryCode);
    }

    public static void bindMobile(String phoneNumber, String code, String countryCode) {
        SdkClient.bindMobile(phoneNumber, code, countryCode);
    }

    public static void bindAccount(String channelName) {
        SdkClient.bindAccount(channelName);
    }

    public static void bindEmailAccount(String type) {
        SdkClient.bindEmailAccount(type);
    }

    /**
     * Switches the channel account; switchSDKAccount below goes to a separate SdkClient method,
     * and its result arrives as OnSwitchSDKAccount rather than OnSwitchAccount.
     */
    public static void switchAccount(String loginType) {
        SdkClient.switchAccount(loginType);
    }

    public static void switchSDKAccount(String loginType) {
        SdkClient.switchSdkAccount(loginType);
    }

    public static void logout() {
        SdkClient.logout();
    }

    /**
     * Passes deleteLoginRecord as true; the two-argument overload lets the caller pass false.
     */
    public static void logout(String channelName) {
        SdkClient.logout(channelName, true);
    }

    /**
     * Lets the caller choose whether the login record is deleted; the one-argument overload above
     * always passes true.
     */
    public static void logout(String channelName, boolean deleteLoginRecord) {
        SdkClient.logout(channelName, deleteLoginRecord);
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

    public static void openStoreReview() { SdkClient.openStoreReview(); }

    /**
     * Takes the payment builder as JSON text and passes it on unparsed; the outcome comes back
     * through the OnPayResult event.
     */
    public static void callPay(String builderJson) { SdkClient.callPay(builderJson); }

    public static void queryPurchaseHistory() {
        SdkClient.queryPurchaseHistory();
    }

    public static void requestAllProductInfo() {
        SdkClient.requestAllProductInfo();
    }

    /**
     * Returns SdkClient's answer directly, so Unity can decide whether to call
     * requestAllProductInfo.
     */
    public static boolean needRequestAllProductInfo() {
        return SdkClient.needRequestAllProductInfo();
    }

    public static void setConsent(boolean agree) {
        SdkClient.setConsent(agree);
    }

    /**
     * The two-argument form also passes autoRecord; the one-argument form leaves that choice to
     * SdkClient.
     */
    public static void setConsent(boolean agree, boolean autoRecord) {
        SdkClient.setConsent(agree, autoRecord);
    }

    public static void dc(String event, String context) {
        SdkClient.dc(event, context);
    }

    public static void share(String details) {
        SdkClient.share(details);
    }

    public static void showCommunity(String playerInfo) {
        SdkClient.showCommunity(playerInfo);
    }

    public static void requestPermissionsWithContent(String[] permissions, String content) {
        SdkClient.requestPermissions(permissions, content);
    }

    /**
     * Same as requestPermissionsWithContent with an empty content string.
     */
    public static void requestPermissions(String[] permissions) {
        SdkClient.requestPermissions(permissions, "");
    }

    public static void openAppPermissionSetting() {
        SdkClient.openAppPermissionSetting();
    }

    public static void openWifiSetting() {
        SdkClient.openWifiSetting();
    }

    public static boolean hasPermissions(String[] permissions) {
        return SdkClient.hasPermissions(permissions);
    }

    public static void exit() { SdkClient.exit(); }

    public static void gameUpdate(boolean isCanDirectUpdate, String url, boolean isSupportResumeDownload) {
        SdkClient.gameUpdate(isCanDirectUpdate, url, isSupportResumeDownload);
    }

    public static void getIpInfo() {
        SdkClient.getIpInfo();
    }

    /**
     * Goes through the instance, not a static SdkClient method, so it throws NullPointerException
     * if no SdkUnityClient has been built.
     */
    public static String getCPUInfo() {
        return client.getCPUInfo();
    }

    /**
     * getVerifiedInfo and queryRealName call the same SdkClient method, with true here and false
     * below.
     */
    public static void getVerifiedInfo() { SdkClient.getVerifiedInfo(true); }

    public static void queryRealName() { SdkClient.getVerifiedInfo(false);}

    public static void startingRealNameVerification(String userName, String idCardId) { SdkClient.realName(userName, idCardId);}

    public static String getDcPlatform() {
        return SdkClient.getDcPlatform();
    }

    /**
     * Another instance call, so it needs the constructor to have run first.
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
     * Lowercases with Locale.US, as the four-argument overload does, so the result does not
     * depend on device language. The event type defaults to "ERROR", and a null message throws
     * NullPointerException.
     */
    public static void saveLogInfo(String level, String tag, String message) {
        SdkClient.saveLogInfo(level, tag, message.toLowerCase(Locale.US), "ERROR");
    }

    /**
     * Lowercases the message and uppercases the event type with Locale.US, so "Disk FULL" and
     * "warn" become "disk full" and "WARN"; a null event type throws NullPointerException.
     */
    public static void saveLogInfo(String level, String tag, String message, String eventType) {
        SdkClient.saveLogInfo(level, tag, message.toLowerCase(Locale.US), eventType.toUpperCase(Locale.US));
    }

    public static void setDefaultLanguage(String language) {
        SdkClient.setDefaultLanguage(language);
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
     * Offsets and the close and back image paths are passed through unchanged; the two-argument
     * overload fills in defaults.
     */
    public static void showWebPage(String url, String orientation, int left, int right, int top, int bottom, String closePath, String backPath) {
        SdkClient.showWebPage(url, orientation, left, right, top, bottom, closePath, backPath);
    }

    public static void showWebPage(String url, String orientation) {
        // Passes 0 for the offsets and margins and empty strings for the close and back image paths.
        // The one-argument overload calls a different SdkClient method instead.
        SdkClient.showWebPage(url, orientation, 0, 0, 0, 0, "","");
    }

    public static void showWebPage(String url) {
        SdkClient.showWebPage(url);
    }

    public static String getCachePath() { return SdkClient.getCachePath(); }

    /**
     * Leaderboard and achievement calls all go through the client instance and need the
     * constructor to have run first.
     */
    public static void openAssignLeaderboards(String id) {
        client.openAssignLeaderboards(id);
    }

    public static void openLeaderboards() {
        client.openLeaderboards();
    }

    /**
     * The score is a long, so Unity must marshal a 64-bit value for this signature to match.
     */
    public static void updateLbScore(String id, long score) {
        client.updateLbScore(id, score);
    }
    /**
     * The step count is passed on without any range check.
     */
    public static void achievementsUnlock(String id, int step) {
        client.achievementsUnlock(id, step);
    }

    public static void openAchievements() {
        client.openAchievements();
    }

    public static void trackEventAnalytics(String event, String map) {
        SdkClient.trackEventAnalytics(event, map);
    }

    public static void pauseDownload() { SdkClient.pauseDownload(); }

    public static boolean installApk(boolean force, String apkPath) {
        return SdkClient.installApk(force, apkPath);
    }

    public static void cleanDownLoad() {
        SdkClient.cleanDownLoad();
    }

    public static boolean isDownLoad(String fileUrl) {
        return SdkClient.isDownLoad(fileUrl);
    }

    /**
     * Returns nothing; unlike isDownLoad, the caller gets no answer from this call itself.
     */
    public static void isDownLoadAsync(String fileUrl) {
        SdkClient.isDownLoadAsync(fileUrl);
    }

    /**
     * Forwards to processNfcInfo; the result comes back asynchronously through the OnNfcInfoResult
     * event, not as a return value.
     */
    public static void getNfcInfo(String completionApi, String data) {
        SdkClient.processNfcInfo(completionApi, data);
    }

    public static int getHeadSetStatus() {
        return SdkClient.getHeadSetStatus();
    }

    /**
     * Forwards to processGpsInfo; the location arrives later as OnGpsInfoResult.
     */
    public static void getGpsInfo() {
        SdkClient.processGpsInfo();
    }

    /**
     * An instance call, so it needs the constructor to have run first.
     */
    public static void setEmailRegistSwitch(boolean on) {
        client.setEmailRegistSwitch(on);
    }

    public static String getNetworkType() { return SdkClient.getNetworkType(); }

    public static void showAuthDialog(String dialogUrl) {
        SdkClient.showAuthDialog(dialogUrl);
    }

    public static void getABTestInfo(String groupId) {
        SdkClient.getABTestInfo(groupId);
    }

    public static void getABBatchTestInfo(String groupIdList) {
        SdkClient.getAbBatchTestInfo(groupIdList);
    }

    public static void lockABTest(String groupId) {
        SdkClient.lockABTest(groupId);
    }

    public static void getAuditInfo(String platform, String content, String callApi) {
        SdkClient.getAuditInfo(platform, content, callApi);
    }

    /**
     * The vibration calls use the client instance; this overload leaves the amplitude to
     * SdkClient.
     */
    public static void createOneShot(int time) {
        client.createOneShot(time);
    }

    public static void createOneShot(int time, int amplitude) {
        client.createOneShot(time, amplitude);
    }

    /**
     * Parses comma-separated milliseconds: "100,200,300" becomes {100, 200, 300}, a trailing comma
     * as in "100,200," is dropped by split, and a null or empty string does nothing.
     */
    public static void createWaveform(String timings, int repeat) {
        if(!TextUtils.isEmpty(timings)) {
            String[] strSplit = timings.split(",");
            long[] timingArray = new long[strSplit.length];
            for (int i = 0; i < strSplit.length; i++) {
                // Long.valueOf does not trim, so "100, 200" or a leading comma throws
                // NumberFormatException, which is not caught here and goes back to the caller.
                timingArray[i] = Long.valueOf(strSplit[i]);
            }
            client.createWaveform(timingArray, repeat);
        }
    }

    public static void vibrateCancel() {
        client.vibrateCancel();
    }

    /**
     * Asks the instance, while gotoNotificationSet below uses a static SdkClient method, so only
     * this one needs the constructor to have run.
     */
    public static boolean isNotificationEnabled() {
        return client.isNotificationEnabled();
    }

    public static void gotoNotificationSet() { SdkClient.openNotificationSetting(); }

    /**
     * Gesture exclusion goes to UnityPlayerUtils, not SdkClient, so it does not use the client at
     * all.
     */
    public static void updateGestureExclusion() {
        UnityPlayerUtils.updateGestureExclusion();
    }

    public static void removeGestureExclusion() {
        UnityPlayerUtils.removeGestureExclusion();
    }

    /**
     * Forwards to SdkClient.testNativeCrash.
     */
    public static void forceNativeCrash() {
        SdkClient.testNativeCrash();
    }

    public static void setGameHotfixVersion(String version) {
        SdkClient.setGameHotfixVersion(version);
    }

    public static void getCodeByChannelUid(String channelUid, String codeScene, String callApi) {
        SdkClient.getCodeByChannelUid(channelUid, codeScene, callApi);
    }

    public static void verifyCodeByChannelUid(String channelUid, String code, String codeScene, String callApi) {
        SdkClient.verifyCodeByChannelUid(channelUid, code, codeScene, callApi);
    }

    public static void getCodeByUser(String user, String codeScene, String countryCode, String callApi) {
        SdkClient.getCodeByUser(user, codeScene, countryCode, callApi);
    }

    public static void verifyCodeByUser(String user, String code, String codeScene, String countryCode, String callApi) {
        SdkClient.verifyCodeByUser(user, code, codeScene, countryCode, callApi);
    }

    public static void screenRecording(String fileName, String callbackM) {
        SdkClient.screenRecording(fileName, callbackM);
    }

    public static boolean isHapticFeedbackEnabled() {
        return SdkClient.isHapticFeedbackEnabled();
    }

    public static void openStorageSetting() {
        SdkClient.openStorageSetting();
    }

    public static boolean switchIcon(String iconName) { return SdkClient.switchIcon(iconName); }

    public static void startUserScreenshotMonitor() { SdkClient.startUserScreenshotMonitor(); }

    /**
     * Forwards to getScanCode; the scan result arrives later as the OnQrCodeResult event.
     */
    public static void  getQrCode() { SdkClient.getScanCode(); }

    public static void  generateQrLoginInfo() { SdkClient.generateQrLoginInfo(); }

    /**
     * The argument order is swapped on the way through: Unity passes message, level, tag, and
     * GameLog gets tag, level, message.
     */
    public static  void print(String message, int level, String tag) {
        GameLog.print(tag, level, message);
    }

    public static String getBatteryState() { return SdkClient.getBatteryState(); }

    public static void addBatteryObserver() { SdkClient.addBatteryObserver(); }

    public static void removeBatteryObserver() { SdkClient.removeBatteryObserver(); }

    public static String getCPUThermalState() { return SdkClient.getCPUThermalState(); }

    public static String getCPUTemperature() { return SdkClient.getCPUTemperature(); }

    public static String getBatteryTemperature() { return SdkClient.getBatteryTemperature(); }

    public static String getBatteryLevel() { return SdkClient.getBatteryLevel(); }

    public static String getCpuFrequencyInfo() {return SdkClient.getCpuFrequencyInfo();}

    public static void getEmailCode(String mail) { SdkClient.getEmailCode(mail); }

    public static void savePin(String email, String code, String pin) { SdkClient.savePin(email, code, pin); }

    public static void verifyPin(String pin) { SdkClient.verifyPin(pin); }

    public static void resetPin(String code, String pin) { SdkClient.resetPin(code, pin); }

    public static void getMail() {SdkClient.getMail();}

    public static void reportUserAge(int age) {SdkClient.reportUserAge(age);}

    public static void fetchUserRegionInfo(boolean forceUpdate) {SdkClient.fetchUserRegionInfo(forceUpdate);}

    public static void queryAgeLimitInfo() {SdkClient.queryAgeLimitInfo();}

    public static void clearDeepLinkData() { SdkClient.clearDeepLinkData(); }

    public static void queryMissOrder() { SdkClient.queryMissOrder(); }

    /**
     * Ad methods keep capitalized names on both sides, and Unity must call them with exactly this
     * spelling; load, check and show are separate calls.
     */
    public static void LoadRewardedVideoAd(String adUnitId) { SdkClient.LoadRewardedVideoAd(adUnitId); }

    public static void LoadInterstitialAd(String adUnitId) {SdkClient.LoadInterstitialAd(adUnitId); }

    public static boolean IsRewardedVideoAdLoaded(String adUnitId) {
        return SdkClient.IsRewardedVideoAdLoaded(adUnitId);
    }

    public static boolean IsInterstitialAdLoaded(String adUnitId) {
        return SdkClient.IsInterstitialAdLoaded(adUnitId);
    }

    public static void ShowRewardedVideoAd(String adUnitId) { SdkClient.ShowRewardedVideoAd(adUnitId); }

    public static void ShowInterstitialAd(String adUnitId) { SdkClient.ShowInterstitialAd(adUnitId); }
}
