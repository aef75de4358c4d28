/*
 * Every id method returns its argument unchanged and never reads the context. Only stringTo and
 * colorTo use the context: they turn the id into text or a color int for the current
 * configuration.
 */
package com.misarel.hei.android.view.passport.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resource access for the passport screens. The screens pass the R value itself, which already is
 * the id in this package's resource table, so the id lookups hand it back; stringTo and colorTo
 * resolve it.
 */
public class RRUtils {

    public static int layout(Context context, int resId) {
        return resId;
    }

    public static int style(Context context, int resId) {
        return resId;
    }

    public static int id(Context context, int resId) {
        return resId;
    }

    public static int string(Context context, int resId) {
        return resId;
    }

    public static int drawable(Context context, int resId) {
        return resId;
    }

    public static String stringTo(Context context, int resId) {
        return context.getString(resId);
    }

    public static int colorTo(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
