/*
 * A builder-style wrapper around a plain Dialog with a custom layout and style. builder must be
 * called first. It inflates the view, finds the title, message and two button views, and creates
 * the dialog. Every setter, show and dismiss relies on those fields and would hit null before
 * builder runs. The buttons do nothing until given a listener, and a listener closes the dialog
 * only if it calls dismiss.
 */
package com.misarel.hei.android.view.passport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misarel.hei.core.R;

/**
 * Confirmation dialog for deleting a login record: title, message, confirm and cancel buttons.
 */
public class HePassportDeleteHistoryDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnPos;
    private TextView btnNeg;

    public HePassportDeleteHistoryDialog(Context context) {
        this.context = context;
    }

    public HePassportDeleteHistoryDialog builder() {
        // Inflated with no parent because the dialog's content view supplies one.
        View view = LayoutInflater.from(context).inflate(R.layout.he_view_passport_delete_history_dialog, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        btnPos = view.findViewById(R.id.btn_pos);
        btnNeg = view.findViewById(R.id.btn_neg);
        dialog = new Dialog(context, R.style.HePassportDeleteHistoryDialogStyle);
        dialog.setContentView(view);
        // Back presses and outside taps leave the dialog open.
        dialog.setCancelable(false);
        return this;
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setMsg(String msg) {
        txtMsg.setText(msg);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        btnPos.setText(text);
        btnPos.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        btnNeg.setText(text);
        btnNeg.setOnClickListener(listener);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
