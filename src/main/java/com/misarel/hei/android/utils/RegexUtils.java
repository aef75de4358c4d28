/*
 * Checks whether a string is a mobile number of the form the MOBILE pattern defines.
 */
package com.misarel.hei.android.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /** A mainland China mobile number: 11 digits starting with 1[3-9]. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // Null gives false. matches needs the whole string to fit, e.g. "13000000000" passes,
        // while "12000000000" and any 12-digit string fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
