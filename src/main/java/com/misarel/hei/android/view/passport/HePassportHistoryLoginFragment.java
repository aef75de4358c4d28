/*
 * Shows the user's recent login records so they can pick one, delete one, log in with the picked
 * one or switch to another login screen. initView wires the views and then calls
 * renderHistoryList, which makes the first record the selection held in _currentHeLoginRecord.
 * Item clicks and deletions replace that shared field and refresh the account text and channel
 * icon. historyLogin hands the selection to the presenter. dcLoginRecord reports analytics steps
 * whenever a record becomes or stops being the selection.
 */
package com.misarel.hei.android.view.passport;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.account.history.HeSDkLoginHistoryManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.utils.SoftInputUtils;
import com.misarel.hei.android.view.passport.adapter.HistoryAdapter;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportHistoryLoginFragment extends BasePassportFragment {

    private RecyclerView historyListRv;
    private FrameLayout historyListFl;

    private AppCompatTextView accountTv;
    private AppCompatImageView accountIconIv;

    private HePassportDeleteHistoryDialog hePassportDeleteHistoryDialog;

    /**
     * True while the history list is expanded; only toggleHistoryList changes it.
     */
    private boolean isShowHistoryList;

    /**
     * Record that the login button uses; null when there is no history or the last one was
     * deleted.
     */
    private HeLoginRecord _currentHeLoginRecord;

    private HistoryAdapter historyAdapter;

    private final HeSDkLoginHistoryManager loginHistoryManager;

    public HePassportHistoryLoginFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
        // Taken once from the user-info singleton and reused for reading and deleting records.
        this.loginHistoryManager = HeSDKUserInfoManager.getInstance().getLoginHistoryManager();
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.HISTORY;
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_history_login;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initView() {
        super.initView();

        // One dialog instance serves every delete prompt; its text, buttons and listeners are set
        // again on each delete click.
        hePassportDeleteHistoryDialog = new HePassportDeleteHistoryDialog(requireContext()).builder();

        getViewById(R.id.he_passport_btn_login).setOnClickListener(v -> {
            historyLogin();
        });
        historyListFl = getViewById(R.id.he_passport_fl_history_list);
        historyListRv = getViewById(R.id.he_passport_rv_history_list);
        historyListRv.setLayoutManager(new LinearLayoutManager(requireContext()));

        accountTv = getViewById(R.id.he_passport_input_account);
        accountTv.setOnClickListener(v -> {
            toggleHistoryList();
        });
        accountIconIv = getViewById(R.id.he_passport_iv_account_icon);

        getViewById(R.id.he_passport_other_login).setOnClickListener(v -> {
            // Reports the after-steps for the current selection before leaving this screen.
            dcLoginRecord(false, null);

            // Switches to MOBILE on the CN server node and to EMAIL otherwise, with HISTORY as the
            // source type.
            PassportLoginType type = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? PassportLoginType.MOBILE : PassportLoginType.EMAIL;
            onPassportDialogClickListener.onChangeLoginType(
                    type,
                    PassportLoginType.HISTORY
            );
        });

        // Runs last because it uses historyListFl, accountTv, accountIconIv and historyListRv,
        // which must already be assigned above.
        renderHistoryList();
    }

    /**
     * 渲染历史列表
     */
    private void renderHistoryList() {
        List<HeLoginRecord> historyList = loginHistoryManager.getRecentLoginRecords();
        // With no records the list container is hidden, the selection stays null and
        // historyAdapter stays null, so toggleHistoryList can never expand it.
        if (historyList == null || historyList.isEmpty()) {
            historyListFl.setVisibility(View.GONE);
            return;
        }

        _currentHeLoginRecord = historyList.get(0);
        // Must follow the assignment above: with a null record argument, dcLoginRecord falls back
        // to _currentHeLoginRecord and reports the before-steps for it.
        dcLoginRecord(true, null);
        accountTv.setText(_currentHeLoginRecord.getEncryptedAccount());
        PassportLoginType loginType = PassportLoginType.getLoginType(_currentHeLoginRecord.getChannelName());
        // An unknown channel name yields null, and the previous icon is then left in place.
        if (loginType != null) {
            accountIconIv.setImageResource(loginType.getLoginIcon());
        }

        historyAdapter = new HistoryAdapter(historyList, new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HeLoginRecord heLoginRecord) {
                // Both calls run before the selection is replaced and both use the clicked record.
                // If its channel equals the current one, both are skipped. Otherwise the
                // after-steps and then the before-steps are reported under the clicked record's
                // channel.
                dcLoginRecord(false, heLoginRecord);

                dcLoginRecord(true, heLoginRecord);

                _currentHeLoginRecord = heLoginRecord;

                accountTv.setText(heLoginRecord.getEncryptedAccount());
                PassportLoginType loginType = PassportLoginType.getLoginType(heLoginRecord.getChannelName());
                if (loginType != null) {
                    accountIconIv.setImageResource(loginType.getLoginIcon());
                }

                // The list is open when an item is clicked, so this toggle collapses it.
                toggleHistoryList();
            }

            @Override
            public void onItemDeleteClick(HeLoginRecord record, int pos) {
                if (record == null) {
                    return;
                }

                hePassportDeleteHistoryDialog.setMsg(getString(R.string.txt_passport_history_delete_msg));
                hePassportDeleteHistoryDialog.setTitle(getString(R.string.txt_prompt));
                // Confirm restores the root view hidden in onShow, closes the dialog, deletes the
                // record and then reveals the login scroll view if the layout has one.
                hePassportDeleteHistoryDialog.setPositiveButton(getString(R.string.txt_confirm), view -> {
                    onPassportDialogClickListener.setRootViewVisibility(View.VISIBLE);
                    hePassportDeleteHistoryDialog.dismiss();

                    deleteLoginRecord(record, pos);
                    if (getViewById(R.id.he_passport_sv_login) != null) {
                        getViewById(R.id.he_passport_sv_login).setVisibility(View.VISIBLE);
                    }
                });
                hePassportDeleteHistoryDialog.setNegativeButton(getString(R.string.txt_cancel), view -> {
                    onPassportDialogClickListener.setRootViewVisibility(View.VISIBLE);
                    hePassportDeleteHistoryDialog.dismiss();
                });
                // Hides the root view while the dialog is up; both buttons make it visible again.
                hePassportDeleteHistoryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        onPassportDialogClickListener.setRootViewVisibility(View.GONE);
                    }
                });

                hePassportDeleteHistoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hePassportDeleteHistoryDialog.show();
            }
        });
        historyListRv.setAdapter(historyAdapter);
    }

    /**
     * 删除本地登录信息
     */
    private void deleteLoginRecord(HeLoginRecord heLoginRecord, int pos) {
        // The manager deletes by channel uid and returns the remaining records, which go to the
        // adapter together with the removed position.
        final List<HeLoginRecord> historyList = loginHistoryManager.deleteLoginRecord(heLoginRecord.getChannelUid());
        historyAdapter.update(historyList, pos);

        // Uses HeLoginRecord.equals; deleting a record other than the selected one leaves the
        // selection as it is.
        if (!heLoginRecord.equals(_currentHeLoginRecord)) {
            return;
        }

        // Otherwise the first remaining record becomes the selection, or null when none are left.
        _currentHeLoginRecord = historyList.isEmpty() ? null : historyList.get(0);

        accountTv.setText(_currentHeLoginRecord == null ? "" : _currentHeLoginRecord.getEncryptedAccount());

        if (_currentHeLoginRecord == null) {
            // With nothing left, the list is toggled (it cannot open while the adapter reports no
            // items) and the login button is hidden. The dialog then moves to SHAN_YAN on the CN
            // node or EMAIL elsewhere, with NONE as the source type.
            toggleHistoryList();
            getViewById(R.id.he_passport_btn_login).setVisibility(View.GONE);

            PassportLoginType type = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? PassportLoginType.SHAN_YAN : PassportLoginType.EMAIL;
            onPassportDialogClickListener.onChangeLoginType(
                    type,
                    PassportLoginType.NONE
            );
        } else {
            PassportLoginType loginType = PassportLoginType.getLoginType(_currentHeLoginRecord.getChannelName());
            if (loginType != null) {
                accountIconIv.setImageResource(loginType.getLoginIcon());
            }
        }
    }

    /**
     * 点击登录按钮
     */
    private void historyLogin() {
        // Without a selection the button does nothing.
        if (_currentHeLoginRecord == null) {
            return;
        }

        getPresenter().historyLogin(_currentHeLoginRecord);
    }

    /**
     * 切换历史列表展示隐藏
     */
    private void toggleHistoryList() {
        // Opens only when an adapter exists, it reports items and the list is closed; every other
        // case closes it. For example, closed with 3 items it opens, and open it closes.
        isShowHistoryList = historyAdapter != null && (historyAdapter.getItemCount() > 0 && !isShowHistoryList);

        // The arrow turns to 0 degrees when shown and 180 when hidden, over 300 ms.
        getViewById(R.id.iv_history_arrow).animate()
                .rotation(isShowHistoryList ? 0 : 180)
                .setDuration(300L)
                .start();
        SoftInputUtils.hideSoftInput(requireActivity());
        if (isShowHistoryList) {
            historyListFl.setVisibility(View.VISIBLE);
            // Opening starts at zero height with the pivot at the top, so the list grows downward
            // to full size.
            historyListFl.setScaleY(0);
            historyListFl.setPivotY(0);

            historyListFl.animate()
                    .scaleY(1)
                    .setDuration(300L)
                    .start();
        } else {
            historyListFl.animate()
                    .scaleY(0)
                    .setDuration(300L)
                    .withEndAction(() -> historyListFl.setVisibility(View.GONE))
                    .start();
        }
    }

    /**
     * 统计
     */
    private void dcLoginRecord(boolean isDCStart, @Nullable HeLoginRecord heLoginRecord) {

        // Choosing a record from the channel already selected reports nothing.
        if (_currentHeLoginRecord != null && heLoginRecord != null && heLoginRecord.getChannelName().equals(_currentHeLoginRecord.getChannelName())) {
            return;
        }

        final HeLoginRecord currentHeLoginRecord = heLoginRecord == null ? _currentHeLoginRecord : heLoginRecord;
        if (currentHeLoginRecord == null) {
            return;
        }

        // The passport channel is set before the steps are reported.
        HeSDKUserInfoManager.getInstance().setPassportChannel(currentHeLoginRecord.getChannelName());

        // Start reports the before-steps of LOGIN then LOGOUT_CHANNEL. Otherwise the after-steps
        // go in reverse order as "failed" with a message such as "history click google" for
        // channel "google".
        if (isDCStart) {
            getPresenter().dcLogin(DcStep.LOGIN.getBefore());
            getPresenter().dcLogin(DcStep.LOGOUT_CHANNEL.getBefore());

        } else {
            getPresenter().dcLogin(DcStep.LOGOUT_CHANNEL.getAfter(), "failed",
                    "history click " + currentHeLoginRecord.getChannelName());
            getPresenter().dcLogin(DcStep.LOGIN.getAfter(), "failed",
                    "history click " + currentHeLoginRecord.getChannelName());

        }
    }

    public String getCurrentChannelName() {
        // Returns "" when nothing is selected.
        return _currentHeLoginRecord != null ? _currentHeLoginRecord.getChannelName() : "";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean showCloseView() {
        return true;
    }
}
