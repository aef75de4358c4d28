/*
 * Looks up resource ids by type and name in the app's own package at run time, instead of using
 * compile-time R fields.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

/**
 * Resource lookups by name; 0 (or "") when the resource is absent.
 */
public class RR {

    private static int get(Context context, String type, String name) {
        // getIdentifier returns 0 when nothing matches. A lookup by name is slower than an R
        // field, so ids used often are worth caching.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(Context context, String name) {
        return get(context, "id", name);
    }

    public static int string(Context context, String name) {
        return get(context, "string", name);
    }

    public static int drawable(Context context, String name) {
        return get(context, "drawable", name);
    }

    public static int raw(Context context, String name) {
        return get(context, "raw", name);
    }

    public static int mipmap(Context context, String name) {
        return get(context, "mipmap", name);
    }

    public static int color(Context context, String name) {
        return get(context, "color", name);
    }

    public static String stringTo(Context context, String name) {
        int id = string(context, name);
        // A missing string gives "" instead of throwing Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }
}
