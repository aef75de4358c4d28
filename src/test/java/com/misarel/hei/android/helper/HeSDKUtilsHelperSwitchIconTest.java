/*
 * Checks icon switching. An unknown icon name is refused and a known one accepted, each with a
 * toast. setSwitchIcon then enables the chosen alias component and disables the default alias.
 */
package com.misarel.hei.android.helper;

import backend.BackendServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeSDKUtilsHelperSwitchIconTest {

    @Test
    public void aNamedIconIsKeptAndItsAliasTakesTheLauncherAtThePause() {
        BackendServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeSDKUtilsHelper utils = HeSDKUtilsHelper.getInstance();
        PackageManager pm = activity.getPackageManager();
        ComponentName spring = new ComponentName(activity, "com.misarel.switchicon.IconAliaSpring");
        ComponentName original = new ComponentName(activity, "com.misarel.switchicon.IconAliaDefault");

        // A name that has no matching alias makes switchIcon return false and show the failure
        // toast.
        assertFalse(utils.switchIcon(activity, "winter"));
        assertTrue(ShadowToast.getTextOfLatestToast().equals("Pop Match 3 icon change failed"));
        assertTrue(utils.switchIcon(activity, "spring"));
        assertTrue(ShadowToast.getTextOfLatestToast().equals("Pop Match 3 icon change succeeded"));

        // The component states are read only after this call, which enables the spring alias and
        // disables the default one; checkIconAliasIsAlive then reports spring as enabled.
        utils.setSwitchIcon(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(spring));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(original));
        assertTrue(utils.checkIconAliasIsAlive(activity, "spring"));
    }
}
