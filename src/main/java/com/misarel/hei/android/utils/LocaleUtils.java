/*
 * Returns the primary locale of the context's configuration.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 the configuration holds a list of locales whose first entry is the
            // preferred one; older versions use the single locale field.
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
