/*
 * A fixed set of the SDK's own login channels, with a lookup that maps any other name to mobile.
 */
package com.misarel.hei.android.constants;

/**
 * The SDK's own login channels, read through name() ("mobile", "email", "guest").
 */
public enum HeLoginChannel {
    mobile,
    email,
    guest;

    /**
     * Never null: a name that is not one of these channels gives mobile, the passport's default
     * screen.
     */
    public static HeLoginChannel fromName(String name) {
        for (HeLoginChannel channel : values()) {
            // Matching is exact and case-sensitive, so "Email" or null falls through to mobile.
            if (channel.name().equals(name)) {
                return channel;
            }
        }
        return mobile;
    }
}
