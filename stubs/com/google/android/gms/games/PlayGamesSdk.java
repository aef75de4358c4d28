/*
 * Stand-in for the Play Games Services v2 library (com.google.android.gms:play-services-games-v2),
 * which no registry here serves. The sign-in service is not rebuilt: every player is not signed in.
 * Only the members the SDK calls.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * Empty here, unlike the library's setup.
     */
    public static void initialize(Context context) {
    }
}
