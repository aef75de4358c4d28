/*
 * Callback that receives the privacy consent result code and a message.
 */
package com.misarel.gsp.android.dc;

/**
 * Result of the privacy consent: 1 agreed, 0 rejected.
 */
public interface DcAuthListener {
    void onReceived(int code, String msg);
}
