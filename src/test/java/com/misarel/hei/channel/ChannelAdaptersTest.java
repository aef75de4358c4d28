/*
 * Builds the channel adapters before each test from the Robolectric application and checks three
 * of them: Google Play's billing setup and failed login, Facebook's cancelled login activity, and
 * AppsFlyer's start with the device id. The shared login callback appends every outcome to one
 * StringBuilder, so each test asserts the exact sequence of reports, such as "failed 0".
 */
package com.misarel.hei.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.appsflyer.AppsFlyerProperties;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.pay.GooglePlayBillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each channel through the factory as HeSDKCoreHelper drives it: a lifecycle hook, then a function
 * call answered by the channel's library.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdaptersTest {
    private Application app;
    private Activity activity;
    /**
     * Callbacks append without separators, so any extra report shows up as extra text and fails
     * the equality checks.
     */
    private final StringBuilder login = new StringBuilder();

    private final ChannelSDKLoginCallback loginCallback = new ChannelSDKLoginCallback() {
        @Override
        public void onLogin(String token, String uid, String extras) {
            login.append("login ").append(uid);
        }

        @Override
        public void onSwitch(String token, String uid, String extras) {
            login.append("switch ").append(uid);
        }

        @Override
        public void onLimitNotify(AntiAddictInfo info) {
            login.append("limit");
        }

        @Override
        public void onFailed(int code, String msg) {
            login.append("failed ").append(code);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelAdapterFactory.getInstance().initChannelAdapters(app);
    }

    private ChannelAdapterBase channel(String name) {
        ChannelAdapterBase channel = ChannelAdapterFactory.getInstance().getChannelAdapter(name);
        // The application hook runs first and then the activity hook.
        channel.getBasicAdapter().onCreateApplication(app);
        channel.getBasicAdapter().onCreate(activity);
        return channel;
    }

    @Test
    public void googlePlayStartsBillingAndFailsPlayGamesLogin() {
        ChannelAdapterBase googlePlay = channel("googleplay");
        assertNotNull(GooglePlayBillingManager.getBillingClient());

        googlePlay.getAccountAdapter().login(activity, false, "googleplay", loginCallback);
        // The looper is idled so a posted failure report reaches loginCallback before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("failed 0", login.toString());
        assertFalse(googlePlay.getAccountAdapter().isLoggin(activity));
        googlePlay.getBasicAdapter().onDestroy(activity);
        // onDestroy drops the billing client that onCreate created.
        assertNull(GooglePlayBillingManager.getBillingClient());
    }

    @Test
    public void facebookLoginCancelledInItsActivityReportsCode1() {
        ChannelAdapterBase facebook = channel("facebook");

        facebook.getAccountAdapter().login(activity, false, "facebook", loginCallback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The cancelled result goes back through the adapter's own onActivityResult with the
        // request code it used; the callback then reports failure code 1.
        facebook.getBasicAdapter().onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals("failed 1", login.toString());
    }

    @Test
    public void appsflyerStartsWithTheDeviceIdAndTakesEventsWithoutValues() {
        // Set before the channel is created, because the start picks up the device id as the app
        // user id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ChannelAdapterBase appsflyer = channel("appsflyer");
        assertEquals("a1b2c3", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

        // Null event values must not throw; the test passes simply by returning.
        appsflyer.getAnalyticAdapter().onEvent(activity, "af_login", null);
    }
}
