/*
 * Exercises A/B-test assignment through the config helper. call builds parameters for a fixed
 * device and user, sends them through a lambda and parses the JSON reply. This lets one test chain
 * get, lock, get again and batch requests, in that order, against the same server state.
 */
package com.misarel.hei.net.dyconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.NetCall;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKConfigHelperAbTestTest {

    /**
     * Stops the server once, after all tests in this class have run.
     */
    @AfterClass
    public static void tearDown() {
        BackendServer.stop();
    }

    private interface Request {
        void send(Parameter params, NetCall call);
    }

    /**
     * key names the group field: groupId for single-group calls, groupIdList for a comma-separated
     * list.
     */
    private static JSONObject call(Request request, String key, String groups) throws Exception {
        Parameter params = new Parameter();
        params.add("udid", "device-1");
        params.add("userId", "10001");
        params.add(key, groups);
        NetCall call = new NetCall();
        request.send(params, call);
        return new JSONObject(call.await().msg);
    }

    @Test
    public void assignsLocksAndBatchesStrategiesPerUser() throws Exception {
        BackendServer.start();
        HeSDKConfigHelper helper = HeSDKConfigHelper.getInstance();
        helper.setConfigHost(BackendServer.URL);
        android.content.Context context = RuntimeEnvironment.getApplication();

        JSONObject first = call((p, c) -> helper.getABTestInfo(context, p, c), "groupId", "g1").getJSONObject("ret");
        assertTrue(first.getString("strategyId").matches("g1_[AB]"));
        assertFalse(first.getBoolean("locked"));
        // The lock reply is ignored; its effect is checked by the next request.
        call((p, c) -> helper.lockABTest(context, p, c), "groupId", "g1");
        JSONObject again = call((p, c) -> helper.getABTestInfo(context, p, c), "groupId", "g1").getJSONObject("ret");
        // After locking, the strategy first assigned is kept and marked as locked.
        assertEquals(first.getString("strategyId"), again.getString("strategyId"));
        assertTrue(again.getBoolean("locked"));
        assertEquals(2, call((p, c) -> helper.getAbBatchTestInfo(context, p, c), "groupIdList", "g1,g2")
                .getJSONObject("ret").getJSONArray("groups").length());
        // An empty group id comes back with code 47 at the top level of the reply, not under ret.
        assertEquals(47, call((p, c) -> helper.getABTestInfo(context, p, c), "groupId", "").getInt("code"));
    }
}
