/*
 * Reads device identifiers. The Android id comes from the hei UDIDUtils and the IMEI from
 * TelephonyManager, while the advertising id is fetched on a background thread and stored in
 * shared preferences rather than returned.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.misarel.hei.android.utils.HeSharedPreferences;

public class UDIDUtils {

    public static String getAndroidId(Context context) {
        return com.misarel.hei.android.utils.UDIDUtils.getAndroidId(context);
    }

    /**
     * "" where the device id is not readable (no READ_PHONE_STATE, Android 10 and later).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return TextUtils.isEmpty(imei) ? "" : imei;
        } catch (Throwable e) {
            // Catching Throwable also covers the SecurityException thrown where reading the id is
            // denied.
            return "";
        }
    }

    /**
     * Reads the Google advertising id off the main thread and keeps it under "deviceGaid".
     */
    public static void getGAdIdInThread(final Context context) {
        // The application context keeps the thread from holding an activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks and may not run on the main thread, hence a new thread per
                    // call.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                    // A null or empty id leaves any stored value unchanged.
                    if (info != null && !TextUtils.isEmpty(info.getId())) {
                        HeSharedPreferences.put(app, "deviceGaid", info.getId());
                    }
                } catch (Throwable e) {
                    HeLog.e("getGAdIdInThread: " + e);
                }
            }
        }).start();
    }
}
