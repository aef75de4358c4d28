/*
 * Checks the content-audit helper against the local backend: text is sent under the content key,
 * and the verdict is read from the riskLevel field of the returned JSON.
 */
package com.misarel.hei.net.censor;

import static org.junit.Assert.assertEquals;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKCensorHelperTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // Each test points the helper at the local server before making any request.
        HeSDKCensorHelper.getInstance().setAuditHost(BackendServer.URL);
    }


    private NetCall audit(String content) {
        Parameter p = new Parameter();
        p.add("content", content);
        NetCall call = new NetCall();
        HeSDKCensorHelper.getInstance().getAuditInfo(RuntimeEnvironment.getApplication(), p, call);
        return call.await();
    }

    @Test
    public void textIsRatedByWhatItCarries() throws Exception {
        assertEquals("PASS", new JSONObject(audit("good game").msg).getString("riskLevel"));
        // Text carrying a digit run like a phone number is expected to be rejected.
        assertEquals("REJECT", new JSONObject(audit("add me 13800000000").msg).getString("riskLevel"));
    }

    @Test
    public void emptyTextIsRefused() {
        // An empty string still reaches the helper, and the refusal comes back through the
        // callback as FAILED with a fixed message.
        NetCall call = audit("");
        assertEquals(ResultCode.FAILED, call.code);
        assertEquals("content needed", call.msg);
    }
}
