/*
 * Runs a scan-to-login flow: the user scans a code shown by another device, and this helper checks
 * it with the server, asks for confirmation, then sends the current user's channel credentials so
 * that device can sign in. generateQrLoginInfo is the entry point. It calls scanCode, which gets
 * camera permission before scanCodeShow opens the scanner and returns the scanned text through a
 * HeSDKResultListener. A valid code's query parameters then go through verifyRefreshToken,
 * showAlertDialog and asyncUserinfo in that order, and each step starts the next only on success.
 * Results reach the caller's listener as action 1 for success or 0 for failure, and stages are
 * reported through HeSDKAccountDcHelper.dcScanCode.
 */
package com.misarel.hei.android.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.permissions.OnPermission;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.scancode.ScanCodeActivity;
import com.misarel.scancode.ScanCodeConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKScanCodeHelper {

    /**
     * Prefix passed as the tag to HeLog.e for parse and host-check errors in the login path.
     */
    private static final String TAG = "[ScanCode] ";
    /**
     * Created lazily on the first getInstance call and then reused; generateQrLoginInfo reaches
     * scanCode through it.
     */
    private static HeSDKScanCodeHelper instance;

    private HeSDKScanCodeHelper(){

    }

    public static HeSDKScanCodeHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKScanCodeHelper();
        }
        return instance;
    }

    /**
     * 扫码
     */
    public void scanCode(final Activity context, final HeSDKResultListener listener) {
        // If camera access is already granted, the scanner opens at once; otherwise the permission
        // request below decides what happens.
        if (HePermissions.isHasPermission(context, Manifest.permission.CAMERA)) {
            scanCodeShow(context, listener);
        } else {
            // Only CAMERA is requested, so reaching hasPermission means it was granted, and the
            // all flag is not examined.
            HePermissions.with(context).permission(Manifest.permission.CAMERA).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    scanCodeShow(context, listener);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // The denied path explains why the camera is needed and lets the user either
                    // open system settings or give up.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(RR.string(context, "he_permission_camera"));
                    builder.setPositiveButton(RR.string(context, "he_permission_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings so the user can
                            // grant the camera there; the listener is not called from this button.
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null)));
                        }
                    });
                    builder.setNegativeButton(RR.string(context, "he_permission_cancel"),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Giving up reports action 0 with the scancode method tag, which
                            // generateQrLoginInfo forwards as a qrlogin failure.
                            listener.onMessageReceived(0, "scancode", "no permission");
                        }
                    });
                    // Not cancelable, so back press or an outside tap cannot close the dialog
                    // without one of the two buttons running.
                    builder.setCancelable(false);
                    builder.show();
                }
            });
        }
    }

    /**
     * Configures and launches ScanCodeActivity, then maps its ActivityResult onto the listener:
     * action 1 with the decoded text on success, otherwise action 0 with an empty string. scanCode
     * calls it only once camera permission is held.
     */
    public void scanCodeShow(Activity activity, HeSDKResultListener listener) {
        ScanCodeConfig.create(activity)
                .setStyle(1001)
                .setPlayAudio(true)                         //是否播放音频，true为播放
                .setAudioId(RR.raw(activity,"beep"))             //设置播放的音频文件资源id
                .setLimitRect(true)                        //是否开启有效区域限制
                .setScanSize(600, 0, 0)
                .setShowFrame(true)                        //是否显示扫描框
                .setFrameColor(RR.color(activity,"white"))            //扫描框4个角的颜色
                .setFrameRadius(2)                         //扫描框的4个角的圆角半径
                .setFrameWith(4)                           //扫描框的4个角的线宽
                .setFrameLength(15)                        //扫描框的4个角的线长
                .setShowShadow(true)                       //是否显示半透明阴影色
                .setShadeColor(RR.color(activity,"black_tran30"))  //半透明阴影色
                .setScanMode(2)                            //扫描线模式
                .setScanDuration(3000)                    //扫描线运动一次的时间
                .setScanBitmapId(RR.mipmap(activity,"scan_wechatline"))       //扫描线使用的bitmap资源
                .setIdentifyMultiple(true)                 //是否开启识别多个条码
                .setQrCodeHintDrawableWidth(120)           //设置hint图片在屏幕上的宽度
                .setQrCodeHintDrawableHeight(120)          //设置hint图片在屏幕上的高度
                .setStartCodeHintAnimation(true)           //开启|关闭hint的动画
                .setQrCodeHintAlpha(0.5f)                  //设置条码的透明度
                .buidler()
                .start(ScanCodeActivity.class, new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        // A cancelled scan and a missing result Intent both fall to the final else
                        // and report action 0 with an empty string.
                        if (resultCode == Activity.RESULT_OK && data!=null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                // code_type 0 is logged as a one-dimensional barcode and any other
                                // value as a QR code; only the code string goes to the listener.
                                int type = bundle.getInt("code_type");
                                String code = bundle.getString("code"); //二维码信息

                                HeLog.d(String.format("扫码结果：\n码类型: %s", type == 0 ? "一维码" : "二维码"));
                                // getString yields null when the code extra is absent, and that
                                // null is passed on unchanged with action 1.
                                listener.onMessageReceived(1, "scancode", code);
                            } else {
                                listener.onMessageReceived(0, "scancode", "");
                            }
                        } else {
                            listener.onMessageReceived(0, "scancode", "");
                        }
                    }
                });
    }

    /**
     * 扫描二维码，为设备登录账号
     */
    public void generateQrLoginInfo(final Activity activity, final HeSDKResultListener listener){
        // Reports the start stage before any scan, with empty device fields because nothing has
        // been read yet.
        HeSDKAccountDcHelper.dcScanCode("", "", "","", "scancode_start", "");
        // Scan results are relabelled from scancode to qrlogin; a scan failure's data (an empty
        // string or no permission) is passed through unchanged in the else branch.
        HeSDKScanCodeHelper.getInstance().scanCode(activity, new HeSDKResultListener() {
            @Override
            public void onMessageReceived(int action, String method, String data) {
                if (action == 1) {
                    try {
                        Uri uri = Uri.parse(data);
                        // Only codes whose host matches the expected login host, ignoring case,
                        // continue. A code with no host makes getHost() return null, so the
                        // comparison throws and the catch below reports the exception message.
                        if (!uri.getHost().equalsIgnoreCase("user.qrlogin.example")) {
                            HeLog.e(TAG, "二维码不合规，扫码信息如下：" + data);
                            listener.onMessageReceived(0, "qrlogin", "invalid qrcode");
                            return;
                        }
                        // getQueryParameter returns null for a missing key; those nulls are
                        // forwarded as they are into the verify request.
                        String refreshToken = uri.getQueryParameter("refreshToken");
                        String platform = uri.getQueryParameter("platform");
                        String udid = uri.getQueryParameter("udid");
                        String appId = uri.getQueryParameter("appId");
                        String ip = uri.getQueryParameter("ip");
                        String serverNode = uri.getQueryParameter("serverNode");

                        // The verify stage is reported before the network call, so it is recorded
                        // even when verification later fails.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, udid, platform, "", "scancode_verify", "");
                        verifyRefreshToken(activity, refreshToken, udid, platform, appId, serverNode, ip, listener);

                    } catch (Exception e){
                        HeLog.e(TAG, "扫码解析出现异常",e);
                        listener.onMessageReceived(0, "qrlogin", e.getMessage());
                    }
                } else {
                    listener.onMessageReceived(0, "qrlogin", data);
                }
            }
        });
    }

    /**
     * 检查refreshToken是否有效
     * @param activity
     * @param refreshToken
     * @param deviceUdid
     * @param devicePlatform
     * @param deviceAppId
     * @param deviceServerNode
     * @param deviceIp
     * @param listener
     */
    private void verifyRefreshToken(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener){
        // Builds the request from both sides. The device values, appId and serverNode come from
        // the scanned code, while platform, clientServerNode and clientAppId describe this app as
        // configured in HeSDKBuilder.
        Parameter params = new Parameter();
        params.add("refreshToken", refreshToken);
        params.add("deviceUdid", deviceUdid);
        params.add("devicePlatform", devicePlatform);
        params.add("deviceIp", deviceIp);
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("appId", deviceAppId);
        params.add("serverNode", deviceServerNode);
        params.add("clientServerNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("clientAppId", HeSDKBuilder.getInstance().getAppId());

        // The loading dialog is hidden first thing in the callback, so every branch below removes
        // it whatever the outcome.
        UIUtils.showLoadingDialog(activity);
        // Uses the same user-center call as asyncUserinfo and passes the init IV and secret from
        // HeSDKBuilder. The two calls differ only in the channel fields asyncUserinfo adds and in
        // the state value that counts as success.
        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, params, HeSDKBuilder.getInstance().getInitIv(),HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                UIUtils.hideLoadingDialog();
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        // optInt gives 0 when state is absent, which falls into the failure
                        // branch. For example, {"state":11} opens the confirmation dialog, while
                        // {"state":3,"msg":"x"} reports "verifyRefreshToken failed: 3  x".
                        int state = jsonObject.optInt("state");
                        String msg = jsonObject.optString("msg");

                        if (state == 11) {
                            //有效，弹窗，让用户选择是否断授权
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_success", "");
                            showAlertDialog(activity, refreshToken, deviceUdid, devicePlatform, deviceAppId, deviceServerNode, deviceIp, listener);
                        } else {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + state + "  " + msg);
                            listener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + state + "  " + msg);
                        }
                    } catch (JSONException e) {
                        // A response body that is not JSON also counts as a failure; the raw body
                        // is appended to both the stage report and the listener message.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", "verifyRefreshToken failed: " + data);
                        listener.onMessageReceived(0, "qrlogin", "verifyRefreshToken failed: " + data);
                    }
                } else {
                    // On a non-success result code, the callback's data goes unchanged to both the
                    // stage report and the listener.
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_failed", data);
                    listener.onMessageReceived(0, "qrlogin", data);
                }
            }
        });
    }

    /**
     * 将用户信息同步给扫码登录的设备
     * @param activity
     * @param refreshToken
     * @param deviceUdid
     * @param devicePlatform
     * @param deviceAppId
     * @param deviceServerNode
     * @param deviceIp
     * @param listener
     */
    private void asyncUserinfo(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener){
        // Resends the verify parameters plus the current user's channel uid, token and name from
        // HeSDKUserInfoManager's temp user. getTempUser() is dereferenced directly, so a temp user
        // must exist before the user confirms.
        Parameter params = new Parameter();
        // channelUid is read once and kept so the stage reports inside the callback can carry it.
        String channelUid = HeSDKUserInfoManager.getInstance().getTempUser().getChannelUid();
        params.add("refreshToken", refreshToken);
        params.add("deviceUdid", deviceUdid);
        params.add("devicePlatform", devicePlatform);
        params.add("deviceIp", deviceIp);
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("appId", deviceAppId);
        params.add("serverNode", deviceServerNode);
        params.add("clientServerNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("clientAppId", HeSDKBuilder.getInstance().getAppId());

        params.add("channelUid", channelUid);
        params.add("channelToken", HeSDKUserInfoManager.getInstance().getTempUser().getChannelToken());
        params.add("channelName", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());


        // Same loading-dialog pairing as in verifyRefreshToken: shown here and hidden at the start
        // of the callback.
        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().generateQrLoginInfo(activity, params, HeSDKBuilder.getInstance().getInitIv(),HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                UIUtils.hideLoadingDialog();
                if (resultCode == HeSDKNetCallback.ResultCode.SUCCESS) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        int state = jsonObject.optInt("state");
                        String msg = jsonObject.optString("msg");

                        // State 12 is the only success here. The listener then gets action 1 with
                        // the fixed text "asyncUserinfo success", and the server's msg goes only
                        // into the stage report.
                        if (state == 12) {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_success", msg);
                            listener.onMessageReceived(1, "qrlogin", "asyncUserinfo success");
                        } else {
                            HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + state + "  " + msg);
                            // For example, {"state":0,"msg":"y"} reports "asyncUserinfo failed: 0
                            // y" to the listener with action 0.
                            listener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + state + "  " + msg);
                        }
                    } catch (JSONException e) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, channelUid, "scancode_async_failed", "asyncUserinfo failed: " + data);
                        listener.onMessageReceived(0, "qrlogin", "asyncUserinfo failed: " + data);
                    }
                } else {
                    HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_async_failed", data);
                    listener.onMessageReceived(0, "qrlogin", data);
                }
            }
        });
    }

    /**
     * Asks the user to confirm the login and names this app via SysUtils.getAppName; only the
     * confirm button goes on to asyncUserinfo, and every other exit reports a cancel.
     */
    private void showAlertDialog(final Activity activity, final String refreshToken, final String deviceUdid, final String devicePlatform, final String deviceAppId, final String deviceServerNode, final String deviceIp, final HeSDKResultListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("即将登录"+ SysUtils.getAppName(activity)+"，请确认是本人操作")
                .setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirmation is reported before the sync request starts, so it is
                        // recorded even if the sync then fails.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_confirm_success", "");
                        asyncUserinfo(activity, refreshToken, deviceUdid, devicePlatform,deviceAppId, deviceServerNode, deviceIp, listener);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports the verify-cancel stage and gives the listener action
                        // 0.
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_cancel", "");
                        listener.onMessageReceived(0, "qrlogin", "uer cancel");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back press or an outside tap reaches this listener and is handled exactly
                    // like the cancel button. A button press dismisses rather than cancels the
                    // dialog, so the failure is reported only once.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HeSDKAccountDcHelper.dcScanCode(refreshToken, deviceUdid, devicePlatform, "", "scancode_verify_cancel", "");
                        listener.onMessageReceived(0, "qrlogin", "uer cancel");
                    }
                });
        builder.create().show();
    }
}
