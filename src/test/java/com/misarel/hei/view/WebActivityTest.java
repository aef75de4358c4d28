package com.misarel.hei.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private ActivityController<WebActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("type", "web");
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    @Test
    public void pageMessagesAndClosesReachProcessWebTag() {
        List<String> results = new ArrayList<>();
        HeSDKHardwareHelper.getInstance().setResultListener((code, method, data) -> results.add(code + " " + method + " " + data));

        ActivityController<WebActivity> page = open("https://example.org/event");
        WebView webView = page.get().findViewById(R.id.he_webview);
        assertEquals("https://example.org/event", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "hemsg://sdk.misarel.com?gift=7"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "heaction://sdk.misarel.com?type=close"));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();

        // the SDK's own close button
        ActivityController<WebActivity> second = open("https://example.org/other");
        ViewGroup bg = second.get().findViewById(R.id.he_rel_bg);
        assertTrue(bg.getChildAt(2).performClick());
        second.pause().stop().destroy();

        assertEquals(Arrays.asList("1 openweb gift=7", "2 openweb ", "0 openweb "), results);
    }
}
