/*
 * Keeps one shared loading dialog. showProgressDialog closes any previous dialog before creating a
 * new one for the given context, and dismissProgressDialog closes it and forgets it. Each show
 * should be paired with a dismiss, because the held dialog keeps its context reachable until then.
 */
package com.telrotro.www.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.telrotro.www.R;

/**
 * The loading dialog shown while a request runs; one at a time.
 */
public class LoadingDialogUtil {

    private Dialog mLoadingDialog;

    private static LoadingDialogUtil mLoadingDialogUtil;

    public static LoadingDialogUtil getInstance() {
        if (mLoadingDialogUtil == null) {
            mLoadingDialogUtil = new LoadingDialogUtil();
        }
        return mLoadingDialogUtil;
    }

    /**
     * Replaces a dialog that is still showing; does nothing for a finishing activity.
     */
    public void showProgressDialog(Context context) {
        // A finishing activity gets no dialog, and any dialog already held is left as it is.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissProgressDialog();
        mLoadingDialog = new Dialog(context, R.style.prompt_progress_dialog);
        mLoadingDialog.setContentView(R.layout.global_progress_layout);
        // Only outside taps are blocked; the back key can still cancel the dialog.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    public void dismissProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a later call never touches an old
        // dialog.
        mLoadingDialog = null;
    }
}
