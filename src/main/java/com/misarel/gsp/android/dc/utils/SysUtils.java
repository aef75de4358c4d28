/*
 * Gathers device and app facts. Version, package and OS come from the hei SysUtils, while channel
 * fields, screen size, the root check and the user agent are computed here.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.File;
import java.util.Locale;

public class SysUtils {

    public static String getVersionName(Context context) {
        return com.misarel.hei.android.utils.SysUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return com.misarel.hei.android.utils.SysUtils.getVersionCode(context);
    }

    public static String getPackageName(Context context) {
        return com.misarel.hei.android.utils.SysUtils.getPackageName(context);
    }

    public static String getOsVersion() {
        return com.misarel.hei.android.utils.SysUtils.getOsVersion();
    }

    /**
     * The APK channel comment holds its fields separated by "_":
     * channel id, (unused), sub platform, track id.
     */
    public static String[] splitApkCommentFields(String comment) {
        // The -1 limit keeps trailing empty fields, so "a_b__" gives four entries, the last two
        // empty; a null comment throws NullPointerException.
        return comment.split("_", -1);
    }

    /**
     * The screen diagonal in inches, one decimal: "6.1".
     */
    public static String getClientSizeFromSystem(int widthPixels, int heightPixels, int densityDpi) {
        if (densityDpi <= 0) {
            return "";
        }
        // Width and height are squared as doubles; 1080x2340 at 420 dpi gives 2577.2 / 420 = 6.14,
        // printed as "6.1".
        double inches = Math.sqrt((double) widthPixels * widthPixels + (double) heightPixels * heightPixels) / densityDpi;
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f", inches);
    }

    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        // Returns true as soon as one of the su paths or Superuser.apk exists.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The WebView's user agent, with the CPU ABI appended.
     */
    public static String getBrowserUserAgent(Context context, String abi) {
        String ua;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            ua = System.getProperty("http.agent", "");
        }
        if (ua == null) {
            ua = "";
        }
        return abi == null || abi.isEmpty() ? ua : ua + " (" + abi + ")";
    }
}
