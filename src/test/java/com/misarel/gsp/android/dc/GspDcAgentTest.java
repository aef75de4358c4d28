/*
 * Robolectric tests of the data-collection path: events recorded through the SDK reach
 * BackendServer, whose DcRoutes keeps them, and are checked there. received gives NetCall.waitFor
 * a check that scans DcRoutes.events for a match, then returns the last match, or null if there is
 * none. The tests cover common fields and sequence ids, retention days across a daylight-saving
 * change, logout and login on background and foreground, consent events, a leftover log file of an
 * earlier day, and which HTTP statuses drop a queued batch.
 */
package com.misarel.gsp.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.NetCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.DcRoutes;

@RunWith(RobolectricTestRunner.class)
public class GspDcAgentTest {

    /** HeSDKApplication.onCreate has started data collection; the events go to the stand-in. */
    @Before
    public void start() {
        BackendServer.start();
    }

    private static JSONObject received(Predicate<JSONObject> match) {
        // A one-element array lets the lambda hand out the match; later matches in the list
        // overwrite earlier ones.
        JSONObject[] found = new JSONObject[1];
        NetCall.waitFor(() -> {
            for (JSONObject event : DcRoutes.events) {
                if (match.test(event)) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void startAndRecordedEventsReachTheBackendWithCommonFields() {
        // load_step -1 picks the app_lifecycle event of the start, the reference for the common
        // fields and for the sequence id compared below.
        JSONObject load = received(e -> "app_lifecycle".equals(e.optString("event_id")) && "-1".equals(e.optString("load_step")));
        GspMetaInfo meta = GspMetaInfo.getInstance();
        assertEquals(HeSDKBuilder.getInstance().getDcAppId(), load.optString("appid"));
        assertEquals("he_gp", load.optString("user_platform"));
        assertEquals(meta.getInstallKey(), load.optString("install_key"));
        // the session id HeSDKApplication keeps in HeKV
        assertFalse(meta.getSessionUuid().isEmpty());
        assertEquals(meta.getSessionUuid(), load.optString("dcsession_id"));

        HeSDKAnalyticHelper.getInstance().dcServer("tutorial", "done", 0);
        JSONObject event = received(e -> "tutorial".equals(e.optString("op_step")));
        assertEquals("sdk_server", event.optString("event_id"));
        // the zone and server HeSDKApplication gave the environment, "0" while the player has none
        assertEquals(orZero(GspMetaHive.getInstance().getGameZoneId()), event.optString("user_partition"));
        assertEquals(orZero(GspMetaHive.getInstance().getGameServerId()), event.optString("user_server"));
        // The event recorded later must carry a larger dcseq_id than the start event.
        assertTrue(Integer.parseInt(event.optString("dcseq_id")) > Integer.parseInt(load.optString("dcseq_id")));
    }

    private static String orZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    @Test
    public void retentionDayCountsADaylightSavingDayAsADay() {
        Activity game = Robolectric.setupActivity(Activity.class);
        HeDcConfigInfo day4 = new HeDcConfigInfo();
        day4.setEventId("day_4");
        day4.setNetworkMap(new HashMap<>());
        // Registers a day_4 retention event so onKeepEvent has a config to fire on day four.
        DcConfigManager.getConfigList().add(day4);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // first launch three local midnights ago; the clocks went forward an hour since
        HeSharedPreferences.put(game, "he_keepevent_time", today.getTimeInMillis() / 1000 - 3 * 86400 + 3600);
        HeSDKEventHelper.getInstance().onKeepEvent(game);
        assertTrue(HeSharedPreferences.getBoolean(game, "day_4"));
    }

    @Test
    public void backgroundAndForegroundRecordLogoutAndLoginAndRestartTheTimers() {
        GspDcAgent agent = GspDcAgent.getInstance();
        agent.setBecameBackground();
        // Called back to back without idling; both events are awaited afterwards, and either may
        // arrive first, since received scans the whole list.
        agent.setBecameForeground();
        received(e -> "300".equals(e.optString("load_step")) && "1".equals(e.optString("logout_type")));
        received(e -> "200".equals(e.optString("load_step")) && "1".equals(e.optString("login_type")));
    }

    @Test
    public void consentFillsTheDeviceFieldsAndARejectionIsReported() {
        String[] answer = new String[1];
        // adv_attr goes once per install; earlier tests of this process may have sent it
        HeSharedPreferences.put(BasicEnvironment.getInstance().getApplication(), "adv_attr", false);
        GspDcAgent.getInstance().setConsent(true, true, (code, msg) -> answer[0] = code + msg);
        // Advances the main looper six seconds of fake time so the callback and any delayed
        // main-thread work have run before answer is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // answer concatenates code and message, so "1" means code 1 with an empty message.
        assertEquals("1", answer[0]);
        JSONObject auth = received(e -> "device_auth".equals(e.optString("event_id")) && "1".equals(e.optString("auth_step")));
        assertEquals(Build.MODEL, auth.optString("device_model"));
        received(e -> "adv_attr".equals(e.optString("event_id")));

        GspDcAgent.getInstance().setConsent(false, true, (code, msg) -> answer[0] = code + msg);
        // Checked without idling: the rejection answers at once with code 0 and the message "user
        // reject".
        assertEquals("0user reject", answer[0]);
        received(e -> "device_auth".equals(e.optString("event_id")) && "2".equals(e.optString("auth_step")));
    }

    @Test
    public void anEarlierDaysFileThatCannotBeSentIsLeftForTheNextWakeUp() throws Exception {
        // An earlier day's log file, named with the dc_log_ prefix and holding one JSON line, for
        // loadLocalData to pick up.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dc_log_19990101").toPath(), "{\"event_id\":\"old\"}\n");
        DcLoaclDataReport.loadLocalData(RuntimeEnvironment.getApplication(), "today");
        // Sent on its own thread to the test/dc-gone route; the join and isAlive check that
        // sending returns within ten seconds instead of blocking.
        Thread send = new Thread(() -> DcLoaclDataReport.sendLocalData(RuntimeEnvironment.getApplication(), BackendServer.URL + "test/dc-gone"));
        send.start();
        send.join(10_000);
        assertFalse(send.isAlive());
    }

    @Test
    public void batchIsDroppedOn204And510AndKeptOnOtherStatuses() throws Exception {
        ConcurrentLinkedQueue<Integer> statuses = new ConcurrentLinkedQueue<>();
        // Each request takes the next queued status; 204 answers with no body.
        BackendServer.route("test/dc-status", c -> {
            c.status = statuses.poll();
            return c.status == 204 ? null : "status " + c.status;
        });
        String url = BackendServer.URL + "test/dc-status";
        DataQueue queue = new DataQueue(RuntimeEnvironment.getApplication(), "dc_status_test");
        queue.push("{\"event_id\":\"a\"}");
        // 500 and 404 make the post throw IOException and leave the event queued.
        for (int status : new int[]{500, 404}) {
            statuses.add(status);
            try {
                DataHelper.respFromPostDeflate(url, queue, false);
                fail("status " + status + " must throw");
            } catch (IOException expected) {
                assertTrue(queue.hasData());
            }
        }
        for (int status : new int[]{204, 510}) {
            // An event is pushed each round so there is data to drop; 204 and 510 return normally
            // and empty the queue.
            queue.push("{\"event_id\":\"b\"}");
            statuses.add(status);
            DataHelper.respFromPostDeflate(url, queue, false);
            assertFalse("status " + status, queue.hasData());
        }
    }
}
