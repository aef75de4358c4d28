package com.misarel.hei.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misarel.hei.android.open.AccountRecorder;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pageMessagesAndClosesReachTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountRecorder results = new AccountRecorder();
        new SdkClient(game, results.as(SdkCallback.class));

        SdkClient.showWebPage("https://example.org/event");
        // Robolectric does not start activities itself, so the intent the game started is taken
        // from its shadow and the WebActivity is built from it by hand.
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        WebView webView = page.get().findViewById(R.id.he_webview);
        assertEquals("https://example.org/event", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the WebView does not load these schemes; the activity handles them
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "hemsg://sdk.misarel.com?gift=7"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "heaction://sdk.misarel.com?type=close"));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();

        // the auth dialog's page, closed with the SDK's own close button
        SdkClient.showAuthDialog("https://example.org/auth");
        ActivityController<WebActivity> auth = Robolectric.buildActivity(WebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The close button is taken as child 2 of he_rel_bg, so a change in that layout's child
        // order breaks this test. performClick returns true only if a click listener ran.
        ViewGroup bg = auth.get().findViewById(R.id.he_rel_bg);
        assertTrue(bg.getChildAt(2).performClick());
        auth.pause().stop().destroy();

        // The hemsg query gift=7 becomes result 1, the close becomes result 2 with an empty third
        // argument, and the dialog's button gives 0 0, in the order the steps ran.
        assertEquals(Arrays.asList("onOpenWebResult 1 gift=7", "onOpenWebResult 2 ", "onDialogClickResult 0 0"),
                results.calls.stream().filter(c -> c[0].equals("onOpenWebResult") || c[0].equals("onDialogClickResult"))
                        .map(c -> c[0] + " " + c[1] + " " + c[2]).collect(Collectors.toList()));
    }
}
