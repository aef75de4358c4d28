/*
 * Reads the url from the share details JSON, builds link content from it, and shows that content
 * in the dialog held by BasicAdapterFaceBook.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.basic.BasicAdapterFaceBook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a link through BasicAdapterFaceBook's ShareDialog; the dialog's result comes back to
 * callback. details: {"url": "..."}.
 */
public class ShareAdapterFaceBook extends ShareAdapterBase {

    public static HeSDKResultCallback callback;

    @Override
    public void share(Activity activity, String details, HeSDKResultCallback callback) {
        // Stored before parsing, so even a rejected call replaces the previous callback.
        ShareAdapterFaceBook.callback = callback;
        String url;
        try {
            // The JSONObject constructor throws on invalid JSON and getString throws when url is
            // missing; both end in Failed without showing the dialog.
            url = new JSONObject(details).getString("url");
        } catch (JSONException e) {
            callback.onResult(ResultCode.Failed, "share details need a url: " + details);
            return;
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        BasicAdapterFaceBook.shareDialog.show(content);
    }
}
