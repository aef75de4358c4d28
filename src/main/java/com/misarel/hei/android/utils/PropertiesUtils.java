/*
 * Loads hesdk_config.properties from assets once and answers key lookups from that cached copy.
 * getPropertiesFromAssets reads the file again on every call.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK settings a game ships in its assets: {@link #CONFIG_FILE}.
 */
public class PropertiesUtils {
    public static final String CONFIG_FILE = "hesdk_config.properties";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PropertiesUtils INSTANCE = new PropertiesUtils();
    /**
     * Null until the first lookup, then kept even when empty, so a missing file is not read again.
     */
    private Properties properties;

    public static PropertiesUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The value under key, or null when the file or the key is missing.
     */
    public String getBasicConfigValueFromAssets(Context context, String key) {
        if (properties == null) {
            properties = getPropertiesFromAssets(context);
        }
        return properties.getProperty(key);
    }

    /**
     * The whole file; empty when it cannot be read.
     */
    public static Properties getPropertiesFromAssets(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            // A missing or unreadable file is only logged, and the returned object is empty.
            HeLog.e("read " + CONFIG_FILE + " failed: " + e);
        }
        return properties;
    }
}
