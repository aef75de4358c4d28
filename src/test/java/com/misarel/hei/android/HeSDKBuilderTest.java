/*
 * Checks the SDK builder against the packaged assets config. Creating it fills the shared base
 * info, and a second process gets its own WebView data directory suffix. The wrapped keys the
 * builder holds unwrap through TinkUtil into keys that the CBC and GCM helpers accept. setUp
 * clears the static instance, so each test starts from a freshly created builder.
 */
package com.misarel.hei.android;

import static org.junit.Assert.*;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.AESGcmUtil;
import com.misarel.hei.android.utils.TinkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HeSDKBuilderTest {
    private HeSDKBuilder builder;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new builder, so state from an
        // earlier test does not carry over.
        HeSDKBuilder.instance = null;
        builder = HeSDKBuilder.getInstance();
        builder.create(RuntimeEnvironment.getApplication());
        // A second create on the same builder must leave the config as the first one read it, and
        // every test here runs after that repeat.
        builder.create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createReadsTheAssetsConfigAndFillsBaseInfo() {
        assertArrayEquals(new String[]{"googleplay", "facebook", "appsflyer"}, builder.getSdkLibs());
        assertSame(DcServerNode.OVERSEA, builder.getDCServerNode());
        assertEquals("OVERSEA", HeSDKBaseInfo.getInstance().getServerNode());
        assertEquals(builder.getDcPlatform(), HeSDKBaseInfo.getInstance().getDcPlatform());
        assertFalse(builder.getAppId().isEmpty());
        assertEquals(builder.getAppId(), HeSDKBaseInfo.getInstance().getAppId());
    }

    @Test
    public void aSecondProcessGetsItsOwnWebViewDataDirectory() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName() + ":push";
        ShadowApplication.setProcessName(name);
        // processName is emptied so that attachBaseContext takes its name from the process name
        // set just above.
        ReflectionHelpers.setStaticField(HeSDKApplication.class, "processName", "");
        new HeSDKApplication().attachBaseContext(RuntimeEnvironment.getApplication());
        // The suffix is read from WebViewFactory by reflection and must equal the full process
        // name, the package name plus ":push".
        assertEquals(name, ReflectionHelpers.callStaticMethod(Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix"));
    }

    @Test
    public void wrappedKeysOpenToKeysTheCiphersAccept() {
        TinkUtil.init();
        String iv = TinkUtil.decrypt(builder.getInitIv());
        String key = TinkUtil.decrypt(builder.getInitSecret());
        String sealed = AESCbcUtil.encrypt("{\"account\":\"a@b.c\"}", iv, key);
        assertEquals("{\"account\":\"a@b.c\"}", AESCbcUtil.decrypt(sealed, iv, key));
        // A 16-character key of another value must make decrypt return null rather than throw.
        assertNull(AESCbcUtil.decrypt(sealed, iv, "another-key-0016"));

        String antiKey = TinkUtil.decrypt(builder.getAntiAddictionKey());
        byte[] gcmIv = AESGcmUtil.generateIV();
        byte[] gcm = AESGcmUtil.encrypt("age".getBytes(StandardCharsets.UTF_8), antiKey, gcmIv);
        // GCM output is the ciphertext plus a 16-byte tag: the 3 bytes of "age" plus 16 gives 19.
        assertEquals(3 + 16, gcm.length);
        assertEquals("age", new String(AESGcmUtil.decrypt(gcm, antiKey, gcmIv), StandardCharsets.UTF_8));
        // Flipping the low bit of the first byte breaks the tag, and decrypt reports that as an
        // empty array.
        gcm[0] ^= 1;
        assertEquals(0, AESGcmUtil.decrypt(gcm, antiKey, gcmIv).length);
    }
}
