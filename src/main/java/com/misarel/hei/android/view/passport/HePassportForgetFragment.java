/*
 * Resets an account password by email. One button requests a verification code for the typed
 * email; confirm sends the email, the code and both password entries to the presenter's
 * getRestPwdByEmail. Focus on the code field highlights its background, underline and the get-code
 * button together. startCountDown disables the get-code button and starts the base timer, and
 * setCodeText switches its label between the countdown text and the resend label.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.misarel.hei.android.view.HeClearEditText;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportForgetFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportForgetFragment] ";
    private AppCompatTextView btnGetCode;
    private HeClearEditText emailEt;
    private HeClearEditText codeEt;
    private HeClearEditText pwdEt1;
    private HeClearEditText pwdEt2;
    private View getCodeLine;

    public HePassportForgetFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_forget;
    }

    @Override
    public void initView() {
        super.initView();

        btnGetCode = getViewById(R.id.he_passport_forget_btn_getcode);

        emailEt = getViewById(R.id.he_passport_forget_et_email);
        codeEt = getViewById(R.id.he_passport_forget_et_code);
        pwdEt1 = getViewById(R.id.he_passport_forget_et_pwd);
        pwdEt2 = getViewById(R.id.he_passport_forget_et_pwd2);

        getCodeLine = getViewById(R.id.v_phone_code_line);
        View codeBg = getViewById(R.id.he_passport_forget_et_code_bg);

        btnGetCode.setOnClickListener(v -> {
            // Focus moves to the code field first, and through the focus listener this highlights
            // the whole code row.
            codeEt.requestFocus();

            String email = emailEt.getText().toString();
            if (getPresenter() != null) {
                getPresenter().getForgetCodeByEmail(email);
            }
        });

        // Both password entries are passed unchanged; their matching and emptiness are not checked
        // here.
        getViewById(R.id.he_passport_forget_btn_comfirm).setOnClickListener(v -> {
            String email = emailEt.getText().toString();
            String code = codeEt.getText().toString();
            String pwd1 = pwdEt1.getText().toString();
            String pwd2 = pwdEt2.getText().toString();
            if (getPresenter() != null) {
                getPresenter().getRestPwdByEmail(email, code, pwd1, pwd2);
            }
        });

        // Selected state follows focus, so the background, line and button light up only while the
        // code field is focused; the background and line are optional in the layout.
        codeEt.setFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (codeBg != null) {
                    codeBg.setSelected(hasFocus);
                }
                if (getCodeLine != null) {
                    getCodeLine.setSelected(hasFocus);
                }
                btnGetCode.setSelected(hasFocus);
            }
        });
        // The email field takes the initial focus, leaving the code row unhighlighted at first.
        emailEt.requestFocus();
        emailEt.setFocusable(true);
    }

    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        // Shows the full cooldown before the first tick, so 60 displays "60 s", and keeps the
        // timer in the base countDownTimer field.
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String codeText, boolean enabled) {
        // The base setCodeText is not called; only this button's enabled state and label change.
        btnGetCode.setEnabled(enabled);
        String showText = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend),
                "");
        btnGetCode.setText(enabled ? showText : codeText);
    }


    @Override
    protected boolean showBackView() {
        return true;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL_FORGET;
    }

    /**
     * Left empty; the page loads nothing when it starts.
     */
    @Override
    protected void initData() {
    }
}
