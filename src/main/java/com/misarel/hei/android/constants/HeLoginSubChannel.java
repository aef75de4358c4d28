/*
 * Two sub-channel names, stored on users in lower case.
 */
package com.misarel.hei.android.constants;

import java.util.Locale;

/**
 * Sub-channels of the mobile and email logins: OneKey is the SDK's passport screens, ShanYan the
 * carrier one-tap login.
 */
public enum HeLoginSubChannel {
    OneKey,
    ShanYan;

    public String getLowerName() {
        // Locale.ROOT keeps the result independent of the device language, giving "onekey" and
        // "shanyan".
        return name().toLowerCase(Locale.ROOT);
    }
}
