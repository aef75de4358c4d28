/*
 * Runs a login dialog whose single container swaps between mobile, email, email-code,
 * history-login and forgot-password screens, and serves as the view a passport presenter drives.
 * The static show methods pack options into arguments, and onViewCreated reads them back and opens
 * the first screen. Screens call back through one click listener to switch screens, resize the
 * window, go back, close, or start a login outside the dialog. Each switch pushes the old screen
 * onto the child back stack, and a back-stack listener acts only after pops this class starts,
 * reporting DcStep events for the restored channel. Window size comes from presenter values per
 * channel in onStart, onResume and on resize requests.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.DensityUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportDialogFragment extends androidx.fragment.app.DialogFragment implements PassportContract.IHePassportDialogView {

    public static final String TAG = "[HePassportDialogFragment] ";
    /**
     * Argument keys shared by the show methods and onViewCreated; the login-source and privacy
     * keys are also reused in the bundle handed to the first child screen.
     */
    public static final String ARGUMENT_LOGIN_TYPE = "loginType";
    public static final String ARGUMENT_DC_LOGIN_CATEGORY = "dcLoginCategory";
    public static final String ARGUMENT_LOGIN_SOURCE = "loginSource";
    public static final String ARGUMENT_PRIVACY_CHECKED = "privacyChecked";
    public static final String ARGUMENT_IS_HISTORY_LOGIN = "isHistoryLogin";
    public static final String ARGUMENT_NO_USE_SDK_MOBILE = "noUseSdkMobile";
    public static final String ARGUMENT_ORIGIN_CHANNEL_NAME = "originChannelName";
    private String loginSource = ""; // 展示的源头
    /**
     * Screen last placed in the container by this class, or restored after a pop;
     * changeToEmailCode does not update it, so it can differ from what the container shows.
     */
    private BasePassportFragment mCurrentFragment;
    /**
     * Set just before a pop this class triggers; the back-stack listener ignores every change
     * while it is false and clears it after handling, so forward switches fire no channel events.
     */
    private boolean isBack = false;
    /**
     * Created in onCreate, so it is null before then; onViewCreated, onStart and the listeners all
     * depend on it.
     */
    protected PassportContract.HePassportPresenter presenter;

    /**
     * These screens are created in onViewCreated and reused on each switch rather than rebuilt per
     * switch.
     */
    private HePassportMobileFragment mobileFragment;         //手机登录界面
    private HePassportEmailFragment emailFragment;          //邮箱登录界面
    private HePassportEmailCodeFragment emailCodeFragment;  //邮箱一次性密码界面
    private HePassportHistoryLoginFragment historyLoginFragment;  //历史登录列表
    private HePassportForgetFragment forgetFragment;  //忘记密码
    /**
     * Copied from arguments in onViewCreated and passed through to the one-key login.
     */
    private boolean noUseSdkMobile = false;
    private String originChannelName = "";

    /**
     * Optional outside listener that onDismiss notifies after the base class has handled the
     * dismiss.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Builds and shows the dialog for a chosen login type. dcLoginCategory must not be null
     * because getCategory is called on it. The source is stored only when non-empty, so
     * onViewCreated otherwise reads its "" default.
     */
    public static HePassportDialogFragment showPassportLoginDialog(AppCompatActivity activity,
                                                                   String loginType,
                                                                   HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory,
                                                                   String source,
                                                                   boolean isCheckedPrivacy,
                                                                   String originChannel,
                                                                   boolean noUseSdkMobile) {
        HePassportDialogFragment dialog = new HePassportDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_LOGIN_TYPE, loginType);
        args.putString(ARGUMENT_DC_LOGIN_CATEGORY, dcLoginCategory.getCategory());
        if (!TextUtils.isEmpty(source))
            args.putString(ARGUMENT_LOGIN_SOURCE, source);
        args.putBoolean(ARGUMENT_PRIVACY_CHECKED, isCheckedPrivacy);
        args.putString(ARGUMENT_ORIGIN_CHANNEL_NAME, originChannel);
        args.putBoolean(ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "HePassportDialogFragmentPassport");
        return dialog;
    }

    /**
     * History variant: no login type or privacy flag is stored, the category is always LOGIN, and
     * the history flag makes onViewCreated open the history screen whatever the type default is.
     */
    public static HePassportDialogFragment showHistoryLoginDialog(AppCompatActivity activity, String originChannel, boolean noUseSdkMobile) {
        HePassportDialogFragment dialog = new HePassportDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
        args.putBoolean(ARGUMENT_IS_HISTORY_LOGIN, true);
        args.putString(ARGUMENT_ORIGIN_CHANNEL_NAME, originChannel);
        args.putBoolean(ARGUMENT_NO_USE_SDK_MOBILE, noUseSdkMobile);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "HePassportDialogFragmentHistory");
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is resolved through RRUtils against the activity rather than used as is.
        return inflater.inflate(RRUtils.layout(requireActivity(), R.layout.dialog_fragment_login), container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog, which happens after this.
        setStyle(DialogFragment.STYLE_NO_TITLE, RRUtils.style(requireActivity(), R.style.HeActivityDialog));
        presenter = new HePassportPresenter(this);
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Forward switches also change the back stack; they are skipped here because
                // isBack is still false.
                if (!isBack) {
                    return;
                }
                // After a pop the container holds the restored screen; mCurrentFragment is updated
                // only if that is a BasePassportFragment, otherwise the old value stays.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof BasePassportFragment) {
                    mCurrentFragment = (BasePassportFragment) currentFragment;
                }

                // Screens other than email, mobile and history, such as forgot-password or email
                // code, leave the name empty, so no events are sent for them.
                String channelName = "";
                if (mCurrentFragment instanceof HePassportEmailFragment) {
                    channelName = HeLoginChannel.email.name();
                } else if (mCurrentFragment instanceof HePassportMobileFragment) {
                    channelName = HeLoginChannel.mobile.name();
                } else if (mCurrentFragment instanceof HePassportHistoryLoginFragment) {
                    HePassportHistoryLoginFragment loginFragment = (HePassportHistoryLoginFragment) mCurrentFragment;
                    channelName = loginFragment.getCurrentChannelName();
                }
                HeLog.d(TAG + "onBackStackChanged , " + isBack + ", " + channelName);

                // dc
                if (!TextUtils.isEmpty(channelName)) {
                    // In the bind flow only the channel name is recorded. In the login flow the
                    // old channel's after-steps are closed as failed, the passport channel is set,
                    // then new before-steps open in nested order: channel after, login after,
                    // login before, channel before.
                    if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                        HeSDKBuilder.getInstance().setBindChannelName(channelName);
                    } else {
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "failed", "onekey click " + channelName);
                        presenter.dcLogin(DcStep.LOGIN.getAfter(), "failed", "onekey click " + channelName);
                        HeSDKUserInfoManager.getInstance().setPassportChannel(channelName);
                        presenter.dcLogin(DcStep.LOGIN.getBefore());
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
                    }

                }
                // Cleared on every handled change, including those that found no channel name.
                isBack = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(0);

            // Size is looked up by the visible screen's channel name; both values are in dp and
            // are used only when both are positive, otherwise the fallback below applies.
            int dialogWidth = presenter.getDialogWidth(requireContext(), ((BasePassportFragment) getCurrentFragment()).loginType().getChannelName());
            int dialogHeight = presenter.getDialogHeight(requireContext(), ((BasePassportFragment) getCurrentFragment()).loginType().getChannelName());
            HeLog.d("Leownnn " + TAG + "onStart , " + dialogWidth + ", " + dialogHeight);
            if (dialogWidth > 0 && dialogHeight > 0) {
                getDialog().getWindow().setLayout(DensityUtils.dp2px(requireContext(), dialogWidth), DensityUtils.dp2px(requireContext(), dialogHeight));
            } else {
                // Landscape uses the screen height as width; portrait uses screen width minus
                // 40dp, so if 40dp is 120px, a 1080px wide screen gives 960px. Height is 290dp for
                // bind and 315dp otherwise.
                int width = requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        DensityUtils.getScreenHeight(requireContext()) : (DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40));
                int height = DensityUtils.dp2px(requireContext(), (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) ? 290 : 315);
                getDialog().getWindow().setLayout(width, height);
            }

            // 拦截返回键抬起事件
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Mobile is used whenever the arguments carry no login type.
        String defaultLoginType = HeLoginChannel.mobile.name();
        Bundle extraArgs = new Bundle();
        boolean isHistoryLogin = false;
        if (getArguments() != null) {
            defaultLoginType = getArguments().getString(ARGUMENT_LOGIN_TYPE, defaultLoginType);

            String dcLoginCategory = getArguments().getString(ARGUMENT_DC_LOGIN_CATEGORY, HeSDKAnalyticHelper.DcLoginCategory.LOGIN.getCategory());
            // The stored category string is mapped back to its enum, defaulting to LOGIN.
            presenter.setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory.get(dcLoginCategory));

            loginSource = getArguments().getString(ARGUMENT_LOGIN_SOURCE, "");
            PassportLoginType.getLoginType(defaultLoginType);
            if (!TextUtils.isEmpty(loginSource)) {
                // A source of "history" maps to the HISTORY channel name; any other non-empty
                // source, such as "abc", maps to SHAN_YAN.
                extraArgs.putString(ARGUMENT_LOGIN_SOURCE, (loginSource.equals("history") ? PassportLoginType.HISTORY : PassportLoginType.SHAN_YAN).getChannelName());
            }
            extraArgs.putBoolean(ARGUMENT_PRIVACY_CHECKED, getArguments().getBoolean(ARGUMENT_PRIVACY_CHECKED, false));
            isHistoryLogin = getArguments().getBoolean(ARGUMENT_IS_HISTORY_LOGIN, false);
            noUseSdkMobile = getArguments().getBoolean(ARGUMENT_NO_USE_SDK_MOBILE, false);
            originChannelName = getArguments().getString(ARGUMENT_ORIGIN_CHANNEL_NAME, "");
        }
        // New screen instances are built each time the view is created, each given its own
        // listener from getOnPassportDialogClickListener.
        mobileFragment = new HePassportMobileFragment(getOnPassportDialogClickListener());
        emailFragment = new HePassportEmailFragment(getOnPassportDialogClickListener());
        emailCodeFragment = new HePassportEmailCodeFragment(getOnPassportDialogClickListener());
        historyLoginFragment = new HePassportHistoryLoginFragment(getOnPassportDialogClickListener());
        forgetFragment = new HePassportForgetFragment(getOnPassportDialogClickListener());
        // The history flag takes priority over any login type argument.
        if (isHistoryLogin) {
            historyLoginFragment.setArguments(extraArgs);
            firstOpenFragment(historyLoginFragment);
        } else {
            // Only the email channel selects the email screen; every other channel name falls
            // through to the mobile screen.
            HeLoginChannel loginChannel = HeLoginChannel.fromName(defaultLoginType);
            switch (loginChannel) {
                case email:
                    emailFragment.setArguments(extraArgs);
                    firstOpenFragment(emailFragment);
                    break;
                default:
                    mobileFragment.setArguments(extraArgs);
                    firstOpenFragment(mobileFragment);
            }
        }
    }

    /**
     * 初次打开时显示初始界面，容器中已有界面时不替换
     */
    private void firstOpenFragment(BasePassportFragment fragment) {

        // Before-steps are reported only when the first screen is itself a login channel.
        if (fragment.loginType().isLoginChannel()) {
            presenter.dcLogin(DcStep.LOGIN.getBefore());
            presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
        }

        // The first screen is not added to the back stack, so going back from it finds nothing to
        // pop and the dialog stays on it.
        if (getChildFragmentManager().findFragmentById(RRUtils.id(requireContext(), R.id.login_container)) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(RRUtils.id(requireContext(), R.id.login_container), fragment)
                    .commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }

    /**
     * Pushes the current screen onto the back stack under its simple class name, then replaces it.
     * Any exception is printed and swallowed, leaving the dialog on its current screen and
     * mCurrentFragment unchanged.
     */
    private void changeToPassportLoginType(PassportLoginType sourceType, BasePassportFragment toFragment) {

        try {
            // dc
            if (toFragment.loginType().isLoginChannel()) {
                presenter.dcLogin(DcStep.LOGIN.getBefore());
                presenter.dcLogin(DcStep.LOGIN_CHANNEL.getBefore());
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Null only before any screen was opened; then no back entry is created.
            if (mCurrentFragment != null) {
                transaction = transaction.addToBackStack(mCurrentFragment.getClass().getSimpleName());
            }
            transaction = transaction.replace(RRUtils.id(requireContext(), R.id.login_container), toFragment);
            transaction.commitAllowingStateLoss();
            // Updated right away even though the commit itself runs later.
            mCurrentFragment = toFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //跳转到邮箱一次性密码界面
    private void changeToEmailCode(String contact, String pwd, int codeLength, int coolDownSeconds) {
        // If the code screen is already visible, it resends with the new values instead of being
        // replaced.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == emailCodeFragment) {
            emailCodeFragment.reSendCode(contact, pwd, codeLength, coolDownSeconds);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("emailAccount", contact);
            bundle.putString("pwd", pwd);
            bundle.putInt("codeLength", codeLength);
            bundle.putInt("coolDownSeconds", coolDownSeconds);
            // An attached screen gets the values through setCustomArguments; only a detached one
            // gets them as fragment arguments.
            if (emailCodeFragment.isAdded()) {
                emailCodeFragment.setCustomArguments(bundle);
            } else {
                emailCodeFragment.setArguments(bundle);
            }
            // Pushed with no entry name, and mCurrentFragment is not changed here, so it keeps
            // pointing at the previous screen.
            getChildFragmentManager().beginTransaction()
                    .replace(RRUtils.id(requireContext(), R.id.login_container), emailCodeFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Every call returns a new listener; all of them route to this dialog's methods, so any screen
     * can drive switching, resizing, back and close.
     */
    private OnPassportDialogClickListener getOnPassportDialogClickListener() {
        return new OnPassportDialogClickListener() {
            @Override
            public void changeDialogHeight(int height, String loginType) {
                changeDialogSize(height, loginType);
            }

            @Override
            public void onChangeLoginType(PassportLoginType loginType, PassportLoginType sourceType) {
                // dc
                if (presenter.getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(loginType.getChannelName());
                } else {
                    if (sourceType.isLoginChannel()) {
                        presenter.dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "failed", "onekey click " + loginType.getChannelName());
                        presenter.dcLogin(DcStep.LOGIN.getAfter(), "failed", "onekey click " + loginType.getChannelName());
                    }
                    if (loginType.isLoginChannel()) {
                        HeSDKUserInfoManager.getInstance().setPassportChannel(loginType.getChannelName());
                    }
                }

                changeLoginType(loginType, sourceType);
            }

            @Override
            public void onBackClick(PassportLoginType loginType) {
                // The result is dropped; on the first screen the back stack is empty, so nothing
                // happens.
                handleBackPress(loginType);
            }

            @Override
            public void onCloseClick() {
                dismiss();
            }

            @Override
            public void setRootViewVisibility(int visibility) {
                // Hides or shows the whole window without dismissing the dialog, guarding each
                // step against a missing dialog, window or decor view.
                if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null) {
                    getDialog().getWindow().getDecorView().setVisibility(visibility);
                }
            }
        };
    }

    private void changeDialogSize(int height, String loginType) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The requested height is capped at 95% of the screen height (a 2000px screen allows
            // at most 1900px); a request of 0 keeps the window's current height. Positive presenter
            // values (in dp, as in onStart) then replace the computed width and the height.
            int finalHeight = height > 0 ? Math.min(height, (int)(DensityUtils.getScreenHeight(requireContext()) * 0.95)) : getDialog().getWindow().getAttributes().height;

            // Width starts from the same orientation rule as onStart and is then replaced by a
            // positive presenter width for this channel.
            int width = requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    DensityUtils.getScreenHeight(requireContext()) : (DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(requireContext(), 40));

            int originWidth = presenter.getDialogWidth(requireContext(), loginType);
            int originHeight = presenter.getDialogHeight(requireContext(), loginType);

            if (originWidth > 0) {
                width = DensityUtils.dp2px(requireContext(), originWidth);
            }
            if (originHeight > 0) {
                finalHeight = DensityUtils.dp2px(requireContext(), originHeight);
            }
            HeLog.d(TAG + "changeDialogHeight , " + height + ", " + finalHeight + ", " + width);
            getDialog().getWindow().setLayout(width, finalHeight);
        }
    }

    /**
     * 按目标登录方式切换界面或发起登录
     */
    private void changeLoginType(PassportLoginType loginType, PassportLoginType sourceType) {
        // loginType picks the screen to show or the login to start. sourceType only reaches
        // changeToPassportLoginType and, for SHAN_YAN, loginByShanYan's last argument.
        switch (loginType) {
            case EMAIL:
                changeToPassportLoginType(sourceType, emailFragment);
                break;
            case MOBILE:
                changeToPassportLoginType(sourceType, mobileFragment);
                break;
            case SHAN_YAN: {
                // The dialog is closed first, then a temporary user is set up for one-key login
                // before the login call runs on the builder's activity.
                closeDialog();
                HeSDKUserInfoManager.getInstance().initTempUser(HeLoginSubChannel.OneKey.getLowerName());
                HeSDKAccountHelper.getInstance().loginByShanYan(HeSDKBuilder.getInstance().getActivity(),
                        presenter.getDcLoginCategory(), originChannelName, noUseSdkMobile, sourceType.getChannelName());
                break;
            }
            case HISTORY:
                changeToPassportLoginType(sourceType, historyLoginFragment);
                break;
            case GUEST: {
                closeDialog();
                // Guest login sets both the temporary user and the passport channel to the guest
                // name before starting.
                HeSDKUserInfoManager.getInstance().initTempUser(HeLoginChannel.guest.name());
                HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.guest.name());
                HeSDKAccountHelper.getInstance().loginByGuest(HeSDKBuilder.getInstance().getActivity(), presenter.getDcLoginCategory());
                break;
            }
            case EMAIL_FORGET:
                changeToPassportLoginType(sourceType, forgetFragment);
                break;
            // Any other type closes the dialog and falls back to the general login entry.
            default: {
                closeDialog();
                HeSDKAccountHelper.getInstance().login(HeSDKBuilder.instance.getActivity(), presenter.getDcLoginCategory());
                break;
            }
        }
    }

    /**
     * Returns true only when an entry was popped; isBack is set before popping so the back-stack
     * listener handles the restored screen.
     */
    private boolean handleBackPress(PassportLoginType loginType) {
        boolean handled = false;

        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            handled = true;
            isBack = true;
            getChildFragmentManager().popBackStack();
        }
        return handled;
    }

    private Fragment getCurrentFragment() {
        // Returns whatever fragment occupies the container, or null when it is empty.
        return getChildFragmentManager().findFragmentById(R.id.login_container);
    }

    @Override
    public void dismiss() {
        // Dismissing with state loss allowed lets the dialog close even after its state was saved,
        // without throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before the view is torn down, while the view is still valid.
        presenter.onDestroy();
        super.onDestroyView();
    }

    // 以下为 PassportContract.IHePassportDialogView 实现

    @Override
    public Context getViewContext() {
        // requireContext throws when the fragment is not attached, so callers must use this only
        // while attached.
        return requireContext();
    }

    @Override
    public void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // The loading indicator is tied to the host activity, not to this dialog's window.
        UIUtils.showLoadingDialog(requireActivity());
    }

    @Override
    public void hideLoading() {
        UIUtils.hideLoadingDialog(requireActivity());
    }

    @Override
    public void goEmailCode(String contact, String pwd, int codeLength, int coolDownSeconds) {
        changeToEmailCode(contact, pwd, codeLength, coolDownSeconds);
    }

    @Override
    public void popBack() {
        // Same as handleBackPress without a result; setting isBack first lets the listener report
        // the restored channel.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isBack = true;
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void startMobileCountDown(int codeLength, int coolDownSeconds) {
        // The countdown reaches the mobile screen only while it is attached; otherwise the call is
        // dropped.
        if (mobileFragment.isAdded()) {
            mobileFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void startForgetCountDown(int codeLength, int coolDownSeconds) {
        // Same rule for the forgot-password screen: dropped unless it is attached.
        if (forgetFragment.isAdded()) {
            forgetFragment.startCountDown(codeLength, coolDownSeconds);
        }
    }

    @Override
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void renderCountryList(List<HeCountryInfo> countryInfos, int currentCountryPos) {
        // The country list is delivered only to an attached mobile screen and is otherwise
        // ignored.
        if (mobileFragment.isAdded()) {
            mobileFragment.renderCountryList(countryInfos, currentCountryPos);
        }
    }

    @Override
    public void renderOtherLogins(PassportLoginType curType, List<PassportLoginType> otherLoginTypes) {
        // Each list reaches a screen only when it is attached and curType matches that screen's
        // type; other types are ignored.
        if (mobileFragment.isAdded() && curType == PassportLoginType.MOBILE) {
            mobileFragment.renderOtherLogins(otherLoginTypes);
        }
        if (emailFragment.isAdded() && curType == PassportLoginType.EMAIL) {
            emailFragment.renderOtherLogins(otherLoginTypes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing here reapplies the channel's presenter height when the dialog returns to the
        // foreground.
        if (getCurrentFragment() != null && getCurrentFragment() instanceof BasePassportFragment) {
            // A requested height of 0 keeps the current height. Only a positive presenter height
            // for the visible screen's channel replaces it.
            changeDialogSize(0, ((BasePassportFragment) getCurrentFragment()).loginType().getChannelName());
        }
    }
}
