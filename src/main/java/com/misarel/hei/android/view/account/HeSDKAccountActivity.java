/*
 * Opens the passport login dialog for the scene and category given in the launching intent, and
 * finishes as soon as that dialog is dismissed. The activity shows nothing of its own. Its public
 * fields start empty and hold what the user enters, along with the parsed category.
 */
package com.misarel.hei.android.view.account;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.HePassportDialogFragment;

/**
 * The SDK's account screen for a login scene ("he_login_type_goscenes": email or mobile) and
 * category ("he_login_category"). The scene's entry screen is the passport dialog; the account
 * fragments (HeBaseFragment) read the entered phone, email and password from here.
 */
public class HeSDKAccountActivity extends AppCompatActivity {

    public HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory;
    public String phone = "";
    public String email = "";
    public String pwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scene = getIntent().getStringExtra("he_login_type_goscenes");
        dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.get(getIntent().getStringExtra("he_login_category"));
        // The scene goes through HeLoginChannel.fromName and back to a name, so the dialog
        // receives the enum's own name. Source and origin channel are empty, privacy is unchecked
        // and noUseSdkMobile is false.
        HePassportDialogFragment.showPassportLoginDialog(this, HeLoginChannel.fromName(scene).name(), dcLoginCategory,
                "", false, "", false).setOnDismissListener(dialog -> finish());
    }
}
