/*
 * Phone-number login or bind screen, with a country-code list, phone and code inputs, a get-code
 * button with a countdown and a submit button. initData asks the presenter for countries, and the
 * answer arrives in renderCountryList. That method sets currentCountryInfo, and both buttons
 * ignore clicks until it is set. startCountDown disables the get-code button and starts the
 * inherited timer. setCodeText then updates the button label and re-enables it.
 */
package com.misarel.hei.android.view.passport;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.SoftInputUtils;
import com.misarel.hei.android.view.HeClearEditText;
import com.misarel.hei.android.view.passport.adapter.CountryAdapter;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * @api {CLASS} HePassportMobileFragment 手机号登录界面
 * @apiGroup passport
 */
public class HePassportMobileFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportMobileFragment] ";
    private TextView countryCodeTv;
    private HeClearEditText phoneEt;
    private HeClearEditText phoneCodeEt;
    private RecyclerView countryRv;

    /**
     * While true the country list is visible and the phone input is disabled.
     */
    private boolean isShowCountry = false;

    private TextView btnGetCode;

    /**
     * Null until renderCountryList has run with a non-empty list.
     */
    private HeCountryInfo currentCountryInfo;
    private TextView btnLogin;

    public HePassportMobileFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_mobile;
    }

    @Override
    public void initView() {
        super.initView();

        btnLogin = getViewById(R.id.he_passport_btn_login);
        btnLogin.setOnClickListener((v) -> {
            // Does nothing until renderCountryList has set currentCountryInfo. The number is sent
            // as "<code>-<phone>", for example code 86 and phone 5551234 give "86-5551234".
            if (currentCountryInfo == null) return;
            String phone = phoneEt.getText().toString();

            String mobile = String.format("%s-%s", currentCountryInfo.getCountryCode(), phone);

            String code = phoneCodeEt.getText().toString();

            getPresenter().loginByMobile(mobile, code);
        });

        btnGetCode = getViewById(R.id.he_passport_btn_getcode);
        btnGetCode.setOnClickListener((v) -> {
            // Unlike login, the phone and country code are sent as separate values.
            if (currentCountryInfo == null) return;
            String phone = phoneEt.getText().toString();

            String countryCode = currentCountryInfo.getCountryCode();

            getPresenter().getCodeByMobile(phone, countryCode);
        });

        phoneEt = getViewById(R.id.he_passport_et_phone);

        phoneCodeEt = getViewById(R.id.he_passport_et_phone_code);
        phoneCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only when both the code and the phone are non-empty. Only the code field
                // is watched, so the state is recomputed on code edits alone.
                btnLogin.setEnabled(editable.length() > 0 && phoneEt.getText().length() > 0);
            }
        });

        countryRv = getViewById(R.id.he_passport_rv_country);
        countryRv.setLayoutManager(new LinearLayoutManager(requireContext()));

        countryCodeTv = getViewById(R.id.he_passport_phone_country_code);
        countryCodeTv.setOnClickListener(v -> {
            toggleShowCountryList();
        });

		// Shows the bind text when the category is BIND and the login text otherwise.
		btnLogin.setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_bind: R.string.he_login));

        //本机号码一键登录跳转
        View localMobileView = getViewById(R.id.he_passport_cl_local_number);
        if (localMobileView != null) {
            // The local-number entry appears only when a presenter exists and checkShanYan returns
            // true. Tapping it opens SHAN_YAN with MOBILE as the source type.
            localMobileView.setVisibility(getPresenter() != null && getPresenter().checkShanYan() ? View.VISIBLE : View.GONE);
            localMobileView.setOnClickListener(v -> {
                onPassportDialogClickListener.onChangeLoginType(PassportLoginType.SHAN_YAN, loginType());
            });
        }

        // Focus marks the get-code button, the underline and the background as selected for
        // focused styling. Each view is looked up at event time and skipped if the layout lacks
        // it.
        phoneCodeEt.setFocusChangeListener((view, hasFocus) -> {
            btnGetCode.setSelected(hasFocus);
            if (getViewById(R.id.v_phone_code_line) != null) {
                getViewById(R.id.v_phone_code_line).setSelected(hasFocus);
            }

            if (getViewById(R.id.he_passport_et_phone_code_bg) != null) {
                getViewById(R.id.he_passport_et_phone_code_bg).setSelected(hasFocus);
            }
        });

        // Phone focus likewise selects the local-number entry and the phone-row decorations that
        // exist in the layout.
        phoneEt.setFocusChangeListener((view, hasFocus) -> {
            if (localMobileView != null) {
                localMobileView.setSelected(hasFocus);
            }

            if (getViewById(R.id.he_passport_phone_local_number_line) != null) {
                getViewById(R.id.he_passport_phone_local_number_line).setSelected(hasFocus);
            }

            if (getViewById(R.id.he_passport_et_phone_bg) != null) {
                getViewById(R.id.he_passport_et_phone_bg).setSelected(hasFocus);
            }

            if (getViewById(R.id.he_passport_phone_country_code_line) != null) {
                getViewById(R.id.he_passport_phone_country_code_line).setSelected(hasFocus);
            }
        });

        phoneEt.requestFocus();
        phoneEt.setFocusable(true);
    }

    /**
     * 区号列表显示隐藏变更
     */
    private void toggleShowCountryList() {
        isShowCountry = !isShowCountry;
        countryRv.setVisibility(isShowCountry ? View.VISIBLE : View.GONE);
        // Opening the country list disables phone input and hides the keyboard; closing it enables
        // input again.
        phoneEt.setEnabled(!isShowCountry);

        SoftInputUtils.hideSoftInput(requireActivity());
    }

    @Override
    public void initData() {
        // The country answer arrives asynchronously through renderCountryList; other login methods
        // are requested for the "mobile" channel.
        getPresenter().getCountryInfoList();
        getPresenter().getOtherLoginMethod(PassportLoginType.MOBILE.getChannelName());
    }

    /**
     * 渲染国家列表
     *
     * @param data 数据
     */
    protected void renderCountryList(List<HeCountryInfo> data, int currentCountryPos) {
        // A null or empty list is ignored and leaves any earlier selection in place.
        if (data == null || data.isEmpty()) {
            return;
        }

        // Picking a country updates the selection and the label, then closes the list.
        CountryAdapter adapter = new CountryAdapter(data, heCountryInfo -> {
            currentCountryInfo = heCountryInfo;
            countryCodeTv.setText(String.format("+%s", heCountryInfo.getCountryCode()));
            toggleShowCountryList();
        });
        countryRv.setAdapter(adapter);

        // currentCountryPos must be a valid index into data, or get throws
        // IndexOutOfBoundsException. For example, code "86" is shown as "+86".
        currentCountryInfo = data.get(currentCountryPos);
        countryCodeTv.setText(String.format("+%s", currentCountryInfo.getCountryCode()));
    }

    /**
     * 开始倒计时
     *
     * @param countDown 倒计时的秒数
     */
    public void startCountDown(int codeLength, int countDown) {
        // Focuses the code field and disables the button. The label is set right away, for example
        // countDown 60 shows "60 s", before the timer's first tick.
        getViewById(R.id.he_passport_et_phone_code).requestFocus();
        btnGetCode.setEnabled(false);

        btnGetCode.setText(String.format("%s s", countDown));
        countDownTimer = getCountDownTimer(countDown).start();
    }

    @Override
    protected void setCodeText(String codeText, boolean enable) {
        btnGetCode.setEnabled(enable);
        // The resend string is resolved with an empty format argument.
        String resendText = requireContext().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), "");
        // While enabled the button shows the resend text. Otherwise it shows codeText from the
        // countdown.
        String tip = enable ? resendText : codeText;
        btnGetCode.setText(tip);
    }

    @Override
    protected boolean showBackView() {
        // Back is shown whenever the back stack has an entry. Otherwise it needs a login source
        // and a category other than BIND.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            return true;
        }

        return loginSource != null && getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND;
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.MOBILE;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }
}
