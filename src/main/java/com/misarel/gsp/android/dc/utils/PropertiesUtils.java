/*
 * Singleton that forwards basic-config lookups by key to the hei PropertiesUtils singleton,
 * passing the context along.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;

public class PropertiesUtils {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final PropertiesUtils INSTANCE = new PropertiesUtils();

    public static PropertiesUtils getInstance() {
        return INSTANCE;
    }

    public String getBasicConfigValueFromAssets(Context context, String key) {
        return com.misarel.hei.android.utils.PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, key);
    }
}
