/*
 * Reads an asset as text by passing the context and file name to the hei AssetsUtils.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import com.misarel.hei.android.utils.AssetsUtils;

public class AssetUtil {

    public static String readContentFromAssets(Context context, String fileName) {
        return AssetsUtils.readText(context, fileName);
    }
}
