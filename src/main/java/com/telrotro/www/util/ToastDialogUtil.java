package com.telrotro.www.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telrotro.www.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialogUtil {

    private Dialog mToastDialog;

    private static ToastDialogUtil mToastDialogUtil;

    public static ToastDialogUtil getInstance() {
        if (mToastDialogUtil == null) {
            mToastDialogUtil = new ToastDialogUtil();
        }
        return mToastDialogUtil;
    }


    /**
     * Each call closes a dialog that is still showing, then creates a new Dialog in the field. It
     * closes itself after ten seconds.
     */
    public void showProgressDialog(Context context) {

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        dismissProgressDialog();
        mToastDialog = new Dialog(context, R.style.prompt_progress_dialog);
        mToastDialog.setContentView(R.layout.toast_dialog_layout);
        mToastDialog.setCanceledOnTouchOutside(false);
        final Timer t = new Timer();
        // Runs on the Timer's own thread. A newer dialog's show dismisses this one first, which
        // cancels this timer.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 10000); // after 10s
        // Cancelling on dismiss ends the timer thread, so an early dismiss leaves no pending task.
        mToastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (t != null) {
                    t.cancel();
                }
            }
        });

        if (!mToastDialog.isShowing()) {
            mToastDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

}
