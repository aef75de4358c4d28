/*
 * Shows and hides one app-wide, non-cancelable spinner dialog held in a static field. Showing
 * always dismisses the current dialog first, so at most one is tracked. Both operations run on the
 * given activity's UI thread.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

public class UIUtils {
    private static Dialog loadingDialog;

    public static void showLoadingDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(new ProgressBar(activity));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                loadingDialog = dialog;
            }
        });
    }

    public static void hideLoadingDialog(Activity activity) {
        if (activity == null) {
            hideLoadingDialog();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public static void hideLoadingDialog() {
        // With no activity given, the dialog's owner activity is used to reach its UI thread. If
        // no owner is set, the dismissal runs on the calling thread.
        Activity owner = loadingDialog == null ? null : loadingDialog.getOwnerActivity();
        if (owner != null) {
            hideLoadingDialog(owner);
        } else {
            dismiss();
        }
    }

    private static void dismiss() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                HeLog.e("hideLoadingDialog: " + e);
            }
            // The field is cleared even when dismiss throws, so a dialog whose window is already
            // gone is not tried again.
            loadingDialog = null;
        }
    }
}
