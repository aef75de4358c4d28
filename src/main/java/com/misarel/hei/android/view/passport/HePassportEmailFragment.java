/*
 * Shows the email and password page used for email login or account binding, and switches in place
 * to a register step without leaving the fragment. isRegisterState selects between the two modes.
 * changePageState applies it to the login button, extra layout, next-register button, guideline,
 * other-login list and back view, and loginType reports EMAIL_REGISTER or EMAIL from it. Login
 * sends the typed email and password to the presenter's loginByEmail; next-register sends them to
 * getCodeByEmail. In the register state, back returns to login, and onResume reapplies the current
 * state.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportEmailFragment] ";
    /**
     * False shows the login page and true shows registration; the register button sets it and
     * onBackListener resets it.
     */
    private boolean isRegisterState = false;
    private TextView btnLogin;
    private TextView btnRegister;
    private View guideLine;

    public HePassportEmailFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email;
    }

    @Override
    public void initView() {
        super.initView();
        guideLine = getViewById(R.id.btn_guideline);
        this.btnLogin = getViewById(R.id.he_passport_btn_login);
        btnLogin.setOnClickListener(v -> loginByEmail());
        View btn_forget = getViewById(R.id.he_passport_btn_forget);
        if (btn_forget != null) {
            btn_forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPassportDialogClickListener.onChangeLoginType(PassportLoginType.EMAIL_FORGET, loginType());
                }
            });
        }
        this.btnRegister = getViewById(R.id.he_passport_btn_register);
        btnRegister.setOnClickListener(v -> {
            isRegisterState = true;
            changePageState();
        });

        // In BIND mode show is GONE, hiding the register button, guideline and tip; the register
        // button also needs the SDK's email register switch to be on.
        int show = (getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) ? View.GONE : View.VISIBLE;
        getViewById(R.id.he_passport_btn_register).setVisibility(HeSDKBuilder.getInstance().isEmailRegistSwitch() ? show : View.GONE);
        if (guideLine != null) {
            guideLine.setVisibility(show);
        }

        TextView emailTip = getViewById(R.id.he_passport_email_tip);
        if (emailTip != null) {
            emailTip.setVisibility(show);
            // The tip and the login button label below both switch to their bind texts when the
            // category is BIND.
            emailTip.setText(RRUtils.stringTo(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_email_bind_tip : R.string.he_passport_email_login_tip));
        }

        TextView tv_login_btn = getViewById(R.id.he_passport_btn_login);
        tv_login_btn.setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_bind : R.string.he_login));
    }

    /**
     * Runs on the register click, on back and on every onResume; each call re-derives all
     * visibility from isRegisterState and reassigns the next-register listener.
     */
    private void changePageState() {
        btnLogin.setVisibility(isRegisterState ? View.GONE : View.VISIBLE);
        View extraLayout = getViewById(R.id.he_passport_extra_layout);
        if (extraLayout != null) {
            extraLayout.setVisibility(isRegisterState ? View.GONE : View.VISIBLE);
        }
        TextView nextRegister = getViewById(R.id.he_passport_btn_next_register);
        if (nextRegister != null) {
            nextRegister.setVisibility(isRegisterState ? View.VISIBLE : View.GONE);
            nextRegister.setOnClickListener(v -> {
                goEmailCode();
            });
        }
        if (guideLine != null) {
            // The guideline is hidden while registering or in BIND mode, and shown otherwise.
            guideLine.setVisibility(isRegisterState || getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? View.GONE : View.VISIBLE);
        }
        // The channel comes from loginType(), so while registering the list is queried for
        // EMAIL_REGISTER rather than EMAIL.
        showOtherLoginList(getPresenter().isHasLoginTypeList(loginType().getChannelName()), loginType());
        adjustDialogHeight();
        // The register state forces the back view visible even when showBackView returns false.
        if (showBackView() || isRegisterState) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the same two fields as loginByEmail but requests a verification code instead; the
     * inputs are not checked here.
     */
    private void goEmailCode() {
        EditText et_email = getViewById(R.id.he_passport_et_email);
        String accountEmail = et_email.getText().toString();
        EditText et_pwd = getViewById(R.id.he_passport_et_pwd);
        String password = et_pwd.getText().toString();
        if (getPresenter() != null) {
            getPresenter().getCodeByEmail(accountEmail, password);
        }
    }

    @Override
    protected void initData() {
        getPresenter().getOtherLoginMethod(PassportLoginType.EMAIL.getChannelName());
    }

    private void loginByEmail() {
        EditText et_email = getViewById(R.id.he_passport_et_email);
        String accountEmail = et_email.getText().toString();
        EditText et_pwd = getViewById(R.id.he_passport_et_pwd);
        String password = et_pwd.getText().toString();
        if (getPresenter() != null) {
            getPresenter().loginByEmail(accountEmail, password);
        }
    }

    @Override
    protected boolean showBackView() {
        // && binds tighter than ||, so this is true when the back stack has entries, or when
        // loginSource is set and the category is not BIND.
        return getParentFragmentManager().getBackStackEntryCount() > 0 || (loginSource != null) && getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND;
    }

    @Override
    public void onResume() {
        super.onResume();
        changePageState();
    }

    @Override
    protected PassportLoginType loginType() {
        return isRegisterState ? PassportLoginType.EMAIL_REGISTER : PassportLoginType.EMAIL;
    }

    @Override
    protected void onBackListener() {
        // In the register state, back only returns to the login state; otherwise the base handling
        // runs.
        if (isRegisterState) {
            isRegisterState = false;
            changePageState();
        } else {
            super.onBackListener();
        }
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

}
