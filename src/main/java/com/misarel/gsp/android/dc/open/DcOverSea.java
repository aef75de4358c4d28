/*
 * Static entry point that forwards an event name and its parameters to the GspDcAgent instance;
 * gameDcAppID is a settable static.
 */
package com.misarel.gsp.android.dc.open;

import com.misarel.gsp.android.dc.GspDcAgent;

import java.util.Map;

/**
 * Events of a game that reports under its own DC app id.
 */
public class DcOverSea {
    public static String gameDcAppID;

    public static void dcRecord(String eventName, Map<String, String> params) {
        GspDcAgent.getInstance().record(eventName, params);
    }
}
