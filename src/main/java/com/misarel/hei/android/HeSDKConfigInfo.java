/*
 * Keeps one shared instance that finds the SDK's config directory under the app's files directory
 * and writes the hot config there as JSON text. saveConfig takes its context from HeSDKBuilder's
 * application, so that must be set before a save.
 */
package com.misarel.hei.android;

import android.content.Context;

import com.misarel.hei.android.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * The SDK's local config directory and the hot config the config server hands out.
 */
public class HeSDKConfigInfo {
    private static final HeSDKConfigInfo INSTANCE = new HeSDKConfigInfo();
    private static final String HOT_CONFIG = "hot_config.json";

    public static HeSDKConfigInfo getInstance() {
        return INSTANCE;
    }

    /**
     * A directory in the app's files, ending with a separator.
     */
    public String getLocalConfigPath(Context context) {
        return context.getFilesDir() + File.separator + "hesdk_config" + File.separator;
    }

    public void saveConfig(JSONObject config) {
        Context context = HeSDKBuilder.getInstance().getApplication();
        // The directory already ends with a separator, so this gives
        // <files>/hesdk_config/hot_config.json.
        FileUtils.writeFilesToCache(config.toString(), getLocalConfigPath(context) + HOT_CONFIG);
    }
}
