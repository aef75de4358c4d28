/*
 * Provides device network facts. Connection state and IP address come from the hei NetworkUtils,
 * while the network type and operator name are read here from ConnectivityManager and
 * TelephonyManager. Both readers catch every exception and return a fixed fallback instead of
 * failing.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    public static boolean isConnect(Context context) {
        return com.misarel.hei.android.utils.NetworkUtils.isConnect(context);
    }

    public static String getIpAddress(Context context) {
        return com.misarel.hei.android.utils.NetworkUtils.getIpAddress(context);
    }

    /**
     * WIFI, 2G, 3G, 4G, 5G, MOBILE (another cellular kind), NONE or UNKNOWN.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service, no active network, or a network still connecting all count as
            // NONE.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Networks that are neither Wi-Fi nor cellular, such as Ethernet, give UNKNOWN.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "UNKNOWN";
            }
            // The cellular subtype decides the generation, e.g. HSPA gives 3G. A subtype listed
            // nowhere here, including NETWORK_TYPE_UNKNOWN, falls to MOBILE.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "MOBILE";
            }
        } catch (Exception e) {
            // A SecurityException, e.g. when the network-state permission is missing, ends up here
            // as UNKNOWN.
            return "UNKNOWN";
        }
    }

    /**
     * The SIM operator's name, "" when none is known.
     */
    public static String getOperatorType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without a telephony service yields null here, which also ends in "".
            String name = tm == null ? null : tm.getSimOperatorName();
            return TextUtils.isEmpty(name) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
