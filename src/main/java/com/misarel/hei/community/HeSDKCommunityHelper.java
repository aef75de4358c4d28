/*
 * Builds the community page address from an asset setting and the caller's parameters, then starts
 * WebActivity with it as the "url" extra and "sdk" as the "type" extra; a null activity makes the
 * call do nothing.
 */
package com.misarel.hei.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.view.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the community (service center, guides) page in the SDK's web page (view/WebActivity). The
 * page is the settings key gsp_community_host plus "community"; the parameters go in its query.
 */
public class HeSDKCommunityHelper {

    private static final String TAG = "[HeSDKCommunityHelper] ";

    public static void open(Activity activity, HashMap<String, Object> params) {
        if (activity == null) {
            return;
        }
        String host = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_community_host");
        // The host is joined directly to "community", so it must end with "/" to form a path; e.g.
        // a host ending in "/" with params {lang: en, vip: 3} gives <host>community?lang=en&vip=3,
        // in HashMap iteration order.
        Uri.Builder builder = Uri.parse(host + "community").buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null", and appendQueryParameter
                // percent-encodes both key and value.
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String url = builder.build().toString();
        HeLog.d(TAG + "open " + url);
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", "sdk");
        activity.startActivity(intent);
    }
}
