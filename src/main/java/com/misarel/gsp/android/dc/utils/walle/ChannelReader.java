/*
 * Looks up channel data stored in extra payloads of the installed APK's signing block, reading
 * them through PayloadReader with one of four fixed integer block IDs. It also reads an optional
 * JSON asset, but only when a configured channel name matches. The Context-based entry points
 * resolve the APK path from ApplicationInfo.sourceDir and hand the File to the matching raw
 * reader. All members are static and no state is kept between calls.
 */
package com.misarel.gsp.android.dc.utils.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.utils.AssetUtil;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads channel information from the APK signing block payloads.
 */
public final class ChannelReader {
    /**
     * Integer keys that select which signing-block payload PayloadReader returns; the list-based
     * lookup below tries three of them in a fixed order.
     */
    public static final int APK_CHANNEL_BLOCK_ID = 1903654776;
    public static final int APK_CHANNEL_BLOCK_ID_MT = 1903654775;
    public static final int APK_CHANNEL_BLOCK_ID_TT = -1721342362;
    public static final int APK_CHANNEL_BLOCK_ID_TX = -2012129793;

    private ChannelReader() {
    }

    /*
     * 从V2签名块获取渠道信息
     */
    public static String getApkV2ChannelInfo(Context context) {
        // Catching Throwable also covers a null context or a failing payload read, so any error
        // becomes a null result instead of reaching the caller.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            String apkPath = applicationInfo.sourceDir;
            File apkFile = new File(apkPath);
            return getRaw(apkFile);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * @param apkFile apk file .
     * @return the value of channel，null if not found
     */
    public static String getRaw(File apkFile) {
        // Reads only the payload under APK_CHANNEL_BLOCK_ID_MT and returns it unparsed.
        return PayloadReader.getString(apkFile, APK_CHANNEL_BLOCK_ID_MT);
    }


    public static String getTTChannelID(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            String apkPath = applicationInfo.sourceDir;
            File apkFile = new File(apkPath);
            return getByteDanceRaw(apkFile);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static File getBaseFile(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }

            String apkPath = applicationInfo.sourceDir;
            return new File(apkPath);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String getByteDanceRaw(File apkFile) {
        // IDs are tried in this order and the first payload whose JSON has a non-empty
        // hume_channel_id wins; e.g. no payload under the first ID but {"hume_channel_id":"42"}
        // under the second returns "42".
        int[] ttMarkIds = new int[]{APK_CHANNEL_BLOCK_ID_TT,
                APK_CHANNEL_BLOCK_ID_MT, APK_CHANNEL_BLOCK_ID};
        String channelId = "";
        String fullChannel;

        for (int ttMarkId : ttMarkIds) {
            fullChannel = PayloadReader.getString(apkFile, ttMarkId);
            if (!TextUtils.isEmpty(fullChannel)) {
                JSONObject jObj;
                try {
                    jObj = new JSONObject(fullChannel);
                    channelId = jObj.optString(
                            "hume_channel_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(channelId)) {
                    return channelId;
                }

            }
        }

        // Falls through to the empty string, not null, when no payload yields an ID or every
        // payload fails to parse.
        return channelId;
    }

    public static String getTencentRaw(File apkFile) {
        return PayloadReader.getString(apkFile, APK_CHANNEL_BLOCK_ID_TX);
    }

    /**
     * 尝试读取 biligame_package_info.json 中的参数信息
     */
    public static String getBiliGameJson(Context context) {
        String channelName = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name");
        // The match ignores case, and a missing config value also fails it, so that case returns
        // null as well.
        if (!"bilibili".equalsIgnoreCase(channelName)) {// 非 bilibili 的不解析
            return null;
        }
        String json = AssetUtil.readContentFromAssets(context, "biligame_package_info.json");
        // Content over 1000 characters is rejected before parsing; e.g. a 1200-character asset
        // yields null.
        if (TextUtils.isEmpty(json) || json.length() > 1000) {
            return null;
        }
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            HeLog.d("getBiliGameJson :" + jo);
            // Returns the re-serialised object rather than the raw text, so the asset's own
            // whitespace and formatting are dropped.
            return jo.toString();
        } catch (JSONException e) {
            HeLog.e("getBiliGameJson error: " + e);
        }
        return null;
    }
}
