/*
 * Tests push registration. A successfully registered token stores the user id in shared
 * preferences, topics are stored there as a JSON array, and when no server answers nothing is
 * stored.
 */
package com.misarel.hei.net.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKPushSeverHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HeSDKPushSeverHelper push = HeSDKPushSeverHelper.getInstance();

    @Before
    public void setUp() {
        BackendServer.start();
        push.setPushHost(BackendServer.URL);
    }


    @Test
    public void registeredTokenAndTopicsAreKeptForTheUser() throws Exception {
        NetCall call = new NetCall();
        push.regPushToken(app, "1", "u5", "fcm-token", "googleplay", call);
        assertEquals(ResultCode.SUCCESS, call.await().code);
        assertEquals("u5", HeSharedPreferences.getString(app, "notification_userId"));

        // regPushTopic takes no callback, so the test polls preferences until the topics entry is
        // non-empty.
        push.regPushTopic(app, "1", "u5", "fcm-token", "googleplay", Set.of("news"));
        NetCall.waitFor(() -> !HeSharedPreferences.getString(app, "notification_topics", "").isEmpty());
        assertEquals("news", new JSONArray(HeSharedPreferences.getString(app, "notification_topics")).getString(0));
    }

    @Test
    public void noServerKeepsNothing() {
        // A local address where no server is expected to answer, so the registration fails.
        push.setPushHost("http://127.0.0.1:9/");
        NetCall call = new NetCall();
        push.regPushToken(app, "1", "u6", "fcm-token", "googleplay", call);
        assertEquals(ResultCode.FAILED, call.await().code);
        // Reading with an empty default shows that no user id was written on failure.
        assertEquals("", HeSharedPreferences.getString(app, "notification_userId", ""));
    }
}
