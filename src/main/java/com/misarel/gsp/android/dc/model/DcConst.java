/*
 * Holds the privacy flag as a static field shared process-wide.
 */
package com.misarel.gsp.android.dc.model;

public class DcConst {
    /**
     * true once the user has agreed to the privacy policy.
     */
    public static boolean privacyAgreed = false;
}
