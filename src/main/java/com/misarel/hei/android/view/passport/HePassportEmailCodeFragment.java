/*
 * Collects the email verification code during email registration and submits it with the stored
 * email and password. The account, password, code length and cooldown come from setArgs, from a
 * Bundle read in onCreate, or from reSendCode. initView wires the resend button, the code input
 * and the confirm button. initData shows the tip and starts the countdown. The input's listener
 * copies the typed code into codeNum, and confirm passes it to the presenter's registerByEmail.
 * The timer is kept in countDownTimer, setCodeText switches the resend button's label, and
 * onDestroyView cancels the timer and drops all view and input state.
 */
package com.misarel.hei.android.view.passport;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

public class HePassportEmailCodeFragment extends BasePassportFragment {

    public HePassportEmailCodeFragment(OnPassportDialogClickListener listener) {
        super(listener);
    }

    /**
     * Account, password, code length and cooldown for the current attempt; setArgs,
     * setCustomArguments and reSendCode each replace all four, and onDestroyView resets them to
     * null or 0.
     */
    private String emailAccount;
    private String pwd;
    private int codeLength;
    private int coolDownSeconds;
    private TextView btnGetCode;

    private TextView btnConfirm;

    private TextWatcher etCodeTextWatcher;

    /**
     * The layout may supply either a VerificationCodeInputView or an EditText; every use checks
     * which one with instanceof.
     */
    private View etCode;

    /**
     * The code sent by registerByEmail; on the VerificationCodeInputView path it stays null until
     * onComplete fires, while the EditText path starts it at "".
     */
    private String codeNum;

    /**
     * If arguments are present when onCreate runs, setCustomArguments overwrites the values stored
     * here.
     */
    public void setArgs(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        this.emailAccount = emailAccount;
        this.pwd = pwd;
        this.codeLength = codeLength;
        this.coolDownSeconds = coolDownSeconds;
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the fields keep whatever setArgs or reSendCode
        // stored.
        if (getArguments() != null) {
            setCustomArguments(getArguments());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        btnGetCode = getViewById(R.id.he_passport_retry_email_code_resend);
        btnGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnGetCode.getPaint().setAntiAlias(true);//抗锯齿
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter() != null) {
                    // The click reuses the stored email and password; it neither disables the
                    // button nor starts a countdown itself.
                    getPresenter().getCodeByEmail(emailAccount, pwd);
                }
            }
        });
        etCode = getViewById(R.id.he_passport_et_email_code);
        // The input length comes from the global HeSDKBuilder setting, not from the codeLength
        // field.
        if (etCode instanceof VerificationCodeInputView) {
//            注册使用VerificationCodeInputView
            ((VerificationCodeInputView) etCode).initCodeLength(HeSDKBuilder.getInstance().getCodeLength());
            ((VerificationCodeInputView) etCode).setOnInputListener(new VerificationCodeInputView.OnInputListener() {
                @Override
                public void onInput() {

                }

                @Override
                public void onComplete(String code) {
                    // codeNum is only updated when the view reports a complete code, so partial
                    // input leaves the earlier value in place.
                    codeNum = code;
                }
            });
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).setFilters(new InputFilter[]{new InputFilter.LengthFilter(HeSDKBuilder.getInstance().getCodeLength())});
            // The LengthFilter above caps input at the SDK code length, and this watcher copies
            // the whole text into codeNum on every change, deletions included.
            etCodeTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    codeNum = charSequence.toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            ((EditText) etCode).addTextChangedListener(etCodeTextWatcher);
            // Keeps the framework from restoring typed text after recreation, so the empty field
            // matches codeNum being set to "" below.
            etCode.setSaveEnabled(false);
            codeNum = "";
        }

        btnConfirm = getViewById(R.id.he_passport_btn_confirm);
        btnConfirm.setOnClickListener(v -> {
            if (getPresenter() != null) {
                // No length or emptiness check happens here; codeNum is passed exactly as it
                // stands, possibly null.
                getPresenter().registerByEmail(emailAccount, pwd, codeNum);
            }
        });
    }

    @Override
    protected void initData() {
        TextView emailTip = getViewById(R.id.he_passport_email_tip);
        if (emailTip != null) {
            // The tip resource is resolved through RRUtils and formatted with emailAccount as its
            // argument.
            emailTip.setText(requireContext().getResources().getString(
                    RRUtils.string(requireContext(), R.string.he_passport_email_send_tip), emailAccount));
        }
        // Starting the cooldown when data is bound means resend is disabled when the page first
        // appears.
        startCountDown(codeLength, coolDownSeconds);
    }

    /**
     * Disables resend and shows the full cooldown, so 60 displays "60 s", then stores the started
     * base timer in countDownTimer so it can be cancelled later.
     */
    public void startCountDown(int codeLength, int coolDownSeconds) {
        btnGetCode.setEnabled(false);
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    /**
     * When enabled is true the button shows the resend label; otherwise it shows the codeText
     * passed in.
     */
    @Override
    protected void setCodeText(String codeText, boolean enabled) {
        super.setCodeText(codeText, enabled);
        btnGetCode.setEnabled(enabled);
        String showText = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend),
                "");
        btnGetCode.setText(enabled ? showText : codeText);
    }

    public void setCustomArguments(Bundle customArguments) {
        // Missing keys fall back to "" for the strings, 6 for the code length and 60 seconds for
        // the cooldown.
        this.emailAccount = customArguments.getString("emailAccount", "");
        this.pwd = customArguments.getString("pwd", "");
        this.codeLength = customArguments.getInt("codeLength", 6);
        this.coolDownSeconds = customArguments.getInt("coolDownSeconds", 60);
    }

    @Override
    protected boolean showBackView() {
        return true;
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL_CODE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The running countdown is cancelled before the button references below are cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        btnGetCode = null;
        btnConfirm = null;
        emailAccount = null;
        pwd = null;
        codeNum = null;
        codeLength = 0;
        coolDownSeconds = 0;
        // The watcher is removed before clearing, so the clear cannot write "" back into codeNum
        // after it was set to null.
        if (etCode instanceof VerificationCodeInputView) {
            ((VerificationCodeInputView) etCode).setOnInputListener(null);
            ((VerificationCodeInputView) etCode).clearCode();
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).removeTextChangedListener(etCodeTextWatcher);
            ((EditText) etCode).getEditableText().clear();
        }
        etCode = null;
    }

    /**
     * Replaces the stored attempt, empties the input and restarts the cooldown; unlike the resend
     * click, this method does not call the presenter.
     */
    public void reSendCode(String emailAccount, String pwd, int codeLength, int coolDownSeconds) {
        this.emailAccount = emailAccount;
        this.pwd = pwd;
        this.codeLength = codeLength;
        this.coolDownSeconds = coolDownSeconds;
        // On the EditText path the watcher is still attached, so clearing also resets codeNum to
        // "". The code view's listener does not, so codeNum is reset here.
        if (etCode instanceof VerificationCodeInputView) {
            //清除验证码
            ((VerificationCodeInputView) etCode).clearCode();
            codeNum = null;
        } else if (etCode instanceof EditText) {
            ((EditText) etCode).getEditableText().clear();
        }
        startCountDown(codeLength, coolDownSeconds);
    }
}
