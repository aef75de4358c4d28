/*
 * Stand-in for the listener type of Xiaomi's GetApps install-referrer library
 * (com.miui.referrer.api), which no registry serves and the app does not ship. The AppsFlyer SDK
 * names this type and a JVM needs it to load the SDK, where Android's runtime does not. The library's
 * client class stays absent, so AppsFlyer skips that referrer, as on a device without it.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
