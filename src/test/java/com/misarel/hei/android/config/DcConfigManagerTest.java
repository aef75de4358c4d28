/*
 * Checks the data-collection config. The server's copy replaces the one read from assets and is
 * cached to a file. An error reply leaves both that cache and the parsed lists untouched. A
 * configured event sets its shared-preference flag only when every field of a record matches. Both
 * tests start the local backend and work through singletons, so parsed state is shared between
 * them.
 */
package com.misarel.hei.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.AssetsUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DcConfigManagerTest {

    @Test
    public void serverConfigReplacesTheAssetOneAndAnErrorReplyKeepsTheCache() {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKBuilder.getInstance().create(activity.getApplication());
        // Pointing the config host at the local server makes initDcDynamicConfig download from it.
        HeSDKConfigHelper.getInstance().setConfigHost(BackendServer.URL);
        DcConfigManager manager = DcConfigManager.getInstance();
        String cache = manager.getCachePath(activity) + manager.getConfigName();
        // Deleting the cache first means the wait below can only be satisfied by the freshly
        // downloaded file.
        new File(cache).delete();

        manager.initDcDynamicConfig(activity);
        // The download completes in the background. String.valueOf turns a missing file's null
        // into "null", so the check stays false until the file holds the server's tutorial_finish
        // event.
        NetCall.waitFor(() -> String.valueOf(FileUtils.readFilesFromCache(cache)).contains("tutorial_finish"));
        assertEquals(3, DcConfigManager.getConfigList().size());
        assertTrue(DcConfigManager.getAcTypeSet().contains("lvl_up"));

        String good = FileUtils.readFilesFromCache(cache);
        // A reply with code 1 and the message "busy" must neither overwrite the cache nor replace
        // the three parsed entries.
        manager.parse(activity, BackendServer.reply(1, "busy", null), true);
        assertEquals(good, FileUtils.readFilesFromCache(cache));
        assertEquals(3, DcConfigManager.getConfigList().size());
    }

    @Test
    public void aConfiguredEventMatchesOnlyItsExactFieldValues() {
        BackendServer.start();
        Context app = HeSDKBuilder.getInstance().getApplication();
        DcConfigManager.getInstance().parse(app, AssetsUtils.readText(app, "he_gp_dc_config.json"), false);
        // "login" is a distinct event: its flag is set when a record matches it
        HeSharedPreferences.put(app, "login", false);
        // The op_step "login_end_retry" contains "login_end" but is not equal to it, so it must
        // leave the flag false.
        HashMap<String, String> record = new HashMap<>();
        record.put("category", "hei_login");
        record.put("op_step", "login_end_retry");
        HeSDKAnalyticHelper.getInstance().record("sdk_login", record);
        assertFalse(HeSharedPreferences.getBoolean(app, "login"));

        // Only the exact value sets the flag.
        record.put("op_step", "login_end");
        HeSDKAnalyticHelper.getInstance().record("sdk_login", record);
        assertTrue(HeSharedPreferences.getBoolean(app, "login"));
    }
}
