/*
 * Walks the SDK's passport screens the way a player would. The game's activity starts an SDK
 * screen, screen() builds that screen from the started intent, and view, type and click act on the
 * widgets inside its dialog fragment. register() is the shared route to a fresh logged-in email
 * account and passes through a bad password and a wrong code first. The other tests log that
 * account out and try password login, password reset, history login and deletion, and binding.
 * setUp clears user caches and login history, so each test sees only the accounts it creates; the
 * last tests leave or close screens while a backend reply is still pending.
 */
package com.misarel.hei.android.view.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.open.AccountRecorder;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.open.HeSDKUserCenterTest;
import com.misarel.hei.android.view.account.HeCodeFragment;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.core.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.UUID;

import backend.BackendServer;
import backend.UserCenterRoutes;

@RunWith(RobolectricTestRunner.class)
public class PassportScreensTest {
    /**
     * The password every registered account uses; register first types "abcdefgh", which the
     * screen must refuse before PWD is accepted.
     */
    private static final String PWD = "abc12345";
    private final AccountRecorder rec = new AccountRecorder();
    private Activity game;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKBuilder.getInstance().setActivity(game);
        HeSDKUserInfoManager.getInstance().resetAllUserLocalCache(game);
        HeSDKUserInfoManager.getInstance().resetUserCache();
        // History is cleared as well, because the onekey screen lists past accounts and
        // historyLoginThenDelete expects its own account to be the first row.
        HeSDKUserInfoManager.getInstance().getLoginHistoryManager().clearAll();
        HeSDKUserCenter.setListener(rec.as(HeSDKAccountListener.class));
    }

    /** The SDK screen the game's activity just started. */
    private FragmentActivity screen() throws Exception {
        // Robolectric only records started activities, so the SDK screen is created here from the
        // intent and the class name it carries.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> T view(FragmentActivity screen, int id) {
        // Passes a condition that is already true, for the idling idleUntil does before checking,
        // so pending fragment work has run before the search.
        AccountRecorder.idleUntil(() -> true);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only the first dialog fragment with a dialog is searched. null comes back when none
            // is showing or the id is not in its dialog, so callers ask only for views on the
            // visible page.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    private static void type(FragmentActivity screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private static void click(FragmentActivity screen, int id) {
        view(screen, id).performClick();
    }

    private static void toast(int id) {
        // Waits until a toast exists and its text equals the given string resource.
        AccountRecorder.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(HeSDKBuilder.getInstance().getApplication().getString(id)));
    }

    /** Registers a new email account on the passport screens (wrong code first); ends logged in. */
    private String register() throws Exception {
        // Eight characters of a random UUID keep each address new to the backend.
        String mail = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        HeSDKUserCenter.login(game, "email");
        FragmentActivity screen = screen();
        click(screen, R.id.he_passport_btn_register);
        type(screen, R.id.he_passport_et_email, mail);
        type(screen, R.id.he_passport_et_pwd, "abcdefgh");
        click(screen, R.id.he_passport_btn_next_register);
        toast(R.string.he_login_error_pwd_formeterror);
        type(screen, R.id.he_passport_et_pwd, PWD);
        click(screen, R.id.he_passport_btn_next_register);
        // The code field belongs to the next page, so the wait covers both the backend's record
        // and that page being shown.
        AccountRecorder.idleUntil(() -> UserCenterRoutes.codeSentTo(mail) != null && view(screen, R.id.he_passport_et_email_code) != null);
        // Picks a code certain to be wrong: 999999, unless the backend happened to send 999999, in
        // which case 000000.
        type(screen, R.id.he_passport_et_email_code, "999999".equals(UserCenterRoutes.codeSentTo(mail)) ? "000000" : "999999");
        click(screen, R.id.he_passport_btn_confirm);
        toast(R.string.he_login_error_code_invalid);
        type(screen, R.id.he_passport_et_email_code, UserCenterRoutes.codeSentTo(mail));
        click(screen, R.id.he_passport_btn_confirm);
        // The correct code logs the new account in and finishes the screen.
        Object[] login = rec.take("onLogin");
        assertEquals(1, login[1]);
        assertEquals(mail, ((UserInfo) login[2]).getChannelUid());
        assertTrue(screen.isFinishing());
        return mail;
    }

    private FragmentActivity emailScreen(String mail, String pwd) throws Exception {
        HeSDKUserCenter.login(game, "email");
        FragmentActivity screen = screen();
        type(screen, R.id.he_passport_et_email, mail);
        type(screen, R.id.he_passport_et_pwd, pwd);
        return screen;
    }

    @Test
    public void emailRegisterThenLogin() throws Exception {
        String mail = register();
        HeSDKUserCenter.logout(game, "email", false);
        assertEquals(1, rec.take("onLogout")[1]);

        FragmentActivity screen = emailScreen(mail, "wrong1234");
        click(screen, R.id.he_passport_issue);
        // The issue link starts another activity whose url extra points at the backend's community
        // page with first=ask.
        String community = shadowOf(screen).getNextStartedActivity().getStringExtra("url");
        assertTrue(community, community.startsWith(BackendServer.URL + "community?") && community.contains("first=ask"));
        click(screen, R.id.he_passport_btn_login);
        toast(R.string.he_login_error_account_pwderror);
        type(screen, R.id.he_passport_et_pwd, PWD);
        click(screen, R.id.he_passport_btn_login);
        assertEquals(1, rec.take("onLogin")[1]);
    }

    @Test
    public void passwordResetThenLogin() throws Exception {
        String mail = register();
        HeSDKUserCenter.logout(game, "email", false);
        // The password is left empty because the reset flow sets a new one.
        FragmentActivity screen = emailScreen(mail, "");
        click(screen, R.id.he_passport_btn_forget);
        type(screen, R.id.he_passport_forget_et_email, mail);
        click(screen, R.id.he_passport_forget_btn_getcode);
        // The code must exist before it can be typed, so the wait covers the request's round trip.
        AccountRecorder.idleUntil(() -> UserCenterRoutes.codeSentTo(mail) != null);
        type(screen, R.id.he_passport_forget_et_code, UserCenterRoutes.codeSentTo(mail));
        type(screen, R.id.he_passport_forget_et_pwd, "new12345");
        type(screen, R.id.he_passport_forget_et_pwd2, "new12345");
        click(screen, R.id.he_passport_forget_btn_comfirm);
        toast(R.string.he_passport_email_resetpwd_success);

        // After the reset toast the same screen takes the login fields again, this time with the
        // new password.
        type(screen, R.id.he_passport_et_email, mail);
        type(screen, R.id.he_passport_et_pwd, "new12345");
        click(screen, R.id.he_passport_btn_login);
        assertEquals(1, rec.take("onLogin")[1]);
    }

    @Test
    public void historyLoginThenDelete() throws Exception {
        String mail = register();
        HeSDKUserCenter.logout(game, "email", false);
        HeSDKUserCenter.login(game, "onekey");
        FragmentActivity screen = screen();
        // The onekey screen prefills the last account from the login history.
        assertEquals(mail, ((TextView) view(screen, R.id.he_passport_input_account)).getText().toString());
        click(screen, R.id.he_passport_btn_login);
        Object[] login = rec.take("onLogin");
        assertEquals(1, login[1]);
        assertEquals(mail, ((UserInfo) login[2]).getChannelUid());

        HeSDKUserCenter.logout(game, "email", false);
        HeSDKUserCenter.login(game, "onekey");
        screen = screen();
        RecyclerView list = view(screen, R.id.he_passport_rv_history_list);
        // Measuring and laying out the list makes it bind rows; until then
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_history_delete).performClick();
        // btn_pos confirms the delete in the dialog that the delete icon opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(HeSDKUserInfoManager.getInstance().getLoginHistoryManager().getRecentLoginRecords().isEmpty());
        // With the history empty, the screen shows the email form.
        assertNotNull(view(screen, R.id.he_passport_et_email));
    }

    @Test
    public void bindMobileChannelAndEmail() throws Exception {
        String mail = register();
        HeSDKUserCenter.bindAccount(game, "email");
        // Binding email while logged in by email reports ACCOUNT_BINDCODE_ERROR; googleplay
        // reports 0 because its login fails here.
        assertEquals(HeSDKAccountListener.ACCOUNT_BINDCODE_ERROR, rec.take("onBindAccount")[1]);
        HeSDKUserCenter.bindAccount(game, "googleplay");
        assertEquals(0, rec.take("onBindAccount")[1]);
        String phone = HeSDKUserCenterTest.mobileDialog(rec, () -> HeSDKUserCenter.bindAccount(game, "mobile"));
        Object[] bound = rec.take("onBindAccount");
        assertEquals(1, bound[1]);
        assertEquals(phone, ((UserInfo) bound[3]).getChannelUid());

        HeSDKUserCenter.logout(game);
        rec.take("onLogout");
        HeSDKUserCenter.bindAccount(game, "mobile");
        // With nobody logged in, the bind is refused with ACCOUNT_BINDCODE_NOLOGIN.
        assertEquals(HeSDKAccountListener.ACCOUNT_BINDCODE_NOLOGIN, rec.take("onBindAccount")[1]);

        HeSDKUserCenterTest.mobileDialog(rec, () -> HeSDKUserCenter.login(game, "mobile"));
        rec.take("onLogin");
        // Binding email from a mobile login opens the passport screen; signing in there with the
        // registered account binds it, and its address comes back at position 3.
        HeSDKUserCenter.bindAccount(game, "email");
        FragmentActivity screen = screen();
        type(screen, R.id.he_passport_et_email, mail);
        type(screen, R.id.he_passport_et_pwd, PWD);
        click(screen, R.id.he_passport_btn_login);
        bound = rec.take("onBindAccount");
        assertEquals(1, bound[1]);
        assertEquals(mail, ((UserInfo) bound[3]).getChannelUid());
    }

    @Test
    public void mobileScreenKeepsItsHeightAndClosesWhileACodeIsSent() {
        HePassportDialogActivity.openLoginDialog(game, "mobile", HeSDKAnalyticHelper.DcLoginCategory.LOGIN, "", false, "", false);
        ActivityController<HePassportDialogActivity> controller = Robolectric.buildActivity(HePassportDialogActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        FragmentActivity screen = controller.get();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("HePassportDialogFragmentPassport")).getDialog();
        AccountRecorder.idleUntil(() -> true);
        // The window height after setup must survive a pause and a resume unchanged.
        int height = dialog.getWindow().getAttributes().height;
        controller.pause().resume();
        assertEquals(height, dialog.getWindow().getAttributes().height);

        // closed before the code request's reply arrives
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        type(screen, R.id.he_passport_et_phone, phone);
        // Close is looked up before the code request is sent and clicked right after it, so the
        // screen is gone before the reply.
        View close = view(screen, R.id.he_passport_close);
        click(screen, R.id.he_passport_btn_getcode);
        close.performClick();
        AccountRecorder.idleUntil(() -> UserCenterRoutes.codeSentTo("86-" + phone) != null);
        // Once the backend has recorded the code, half a second more of idling lets its reply
        // reach the closed screen; the login still reports 2 and the screen finishes.
        long replied = System.currentTimeMillis() + 500;
        AccountRecorder.idleUntil(() -> System.currentTimeMillis() > replied);
        assertEquals(2, rec.take("onLogin")[1]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailCodeScreenSetUpWithoutArgumentsCoolsDown() throws Exception {
        HeSDKUserCenter.login(game, "email");
        FragmentActivity screen = screen();
        AccountRecorder.idleUntil(() -> true);
        HePassportDialogFragment dialog = (HePassportDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("HePassportDialogFragmentPassport");
        BasePassportFragment email = (BasePassportFragment) dialog.getChildFragmentManager().findFragmentById(R.id.login_container);
        // Built directly with the email fragment's click listener and filled through setArgs
        // rather than fragment arguments, then swapped in with commitNow so its views exist before
        // the check.
        HePassportEmailCodeFragment code = new HePassportEmailCodeFragment(email.onPassportDialogClickListener);
        code.setArgs("a@mail.example", PWD, 6, 60);
        dialog.getChildFragmentManager().beginTransaction().replace(R.id.login_container, code).commitNow();
        // Set up this way, the resend button starts out disabled.
        assertFalse(view(screen, R.id.he_passport_retry_email_code_resend).isEnabled());
    }

    @Test
    public void accountCodeScreenAnswersAfterItIsLeft() throws Exception {
        String mail = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        HeSDKUserCenter.login(game, "email");
        HeSDKAccountActivity account = (HeSDKAccountActivity) screen();
        // email and pwd are set on the activity directly, because the code fragments below act for
        // that account.
        account.email = mail;
        account.pwd = PWD;
        // a wrong code, then the one sent; each screen is left before the reply arrives
        HeCodeFragment code = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            code = new HeCodeFragment();
            code.setActivity(account);
            // Each attempt adds a new fragment over the content with commitNow, so its views exist
            // at once.
            account.getSupportFragmentManager().beginTransaction().add(android.R.id.content, code).commitNow();
            code.disCount.performClick();
            AccountRecorder.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            String sent = UserCenterRoutes.codeSentTo(mail);
            // Attempt 0 types a code certain to be wrong; attempt 1 types the code the backend
            // sent.
            code.etPhoneCode.setText(attempt == 1 ? sent : "999999".equals(sent) ? "000000" : "999999");
            // The fragment is removed before its reply arrives; the following wait lets the reply
            // be handled after the screen is gone.
            account.getSupportFragmentManager().beginTransaction().remove(code).commitNow();
            AccountRecorder.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        Object[] login = rec.take("onLogin");
        assertEquals(1, login[1]);
        assertEquals(mail, ((UserInfo) login[2]).getChannelUid());
        // The login comes from attempt 1, and the retry view of the last fragment ends up GONE.
        assertEquals(View.GONE, code.retry.getVisibility());
    }
}
