/*
 * Stand-in for AppsFlyer's optional licence-verification add-on (com.appsflyer.lvl), which no
 * registry serves and the app does not ship. The AppsFlyer SDK calls it inside a catch-all; a JVM
 * still needs its types to load the SDK, where Android's runtime does not. It refuses every check,
 * as the add-on's absence does on a device. Only the members the SDK calls.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        throw new UnsupportedOperationException("no licence verification add-on in this app");
    }
}
