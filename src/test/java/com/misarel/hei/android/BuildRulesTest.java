/*
 * Three Robolectric checks of core resources and helpers. The passport login-type layout must
 * inflate with its name view, and reading an absent asset must give an empty string rather than
 * fail. PassportLoginType.getLoginType must match a name regardless of case, map the empty string
 * to NONE and give null for an unknown name.
 */
package com.misarel.hei.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import com.misarel.hei.android.utils.AssetsUtils;
import com.misarel.hei.android.view.passport.PassportLoginType;
import com.misarel.hei.core.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {
    @Test
    public void layoutInflatesByItsFirstCommitId() {
        Application app = RuntimeEnvironment.getApplication();
        View v = LayoutInflater.from(app).inflate(R.layout.he_passport_item_login_type, null);
        assertNotNull(v.findViewById(R.id.he_login_name));
    }

    @Test
    public void missingAssetReadsEmpty() {
        assertEquals("", AssetsUtils.readText(RuntimeEnvironment.getApplication(), "no-such-file"));
    }

    @Test
    public void loginTypeMatchesIgnoringCaseFirstDeclared() {
        assertSame(PassportLoginType.GOOGLE_PLAY, PassportLoginType.getLoginType("GooglePlay"));
        assertSame(PassportLoginType.NONE, PassportLoginType.getLoginType(""));
        assertNull(PassportLoginType.getLoginType("line"));
    }
}
