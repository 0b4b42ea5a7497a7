/*
 * Keeps at most one ProgressDlg per manager: createProgressBar builds it on first use and shows
 * it, and destroyProgressBar dismisses and drops it so the next create builds a fresh one.
 */
package com.telrotro.www.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.telrotro.www.widget.ProgressDlg;

public class ProgressDlgManager {

    private ProgressDlg m_ProgressDlg = null;

    /**
     * Takes effect only after createProgressBar has built the dialog; before that the listener is
     * dropped.
     */
    public void setOnBackKeyListener(DialogInterface.OnKeyListener listener) {
        if (m_ProgressDlg != null) {
            m_ProgressDlg.setOnKeyListener(listener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (m_ProgressDlg != null) {
            m_ProgressDlg.setOnCancelListener(listener);
        }
    }

    public ProgressDlg createProgressBar(Activity activity, int message) {
        String msg = activity.getString(message);
        return createProgressBar(activity, msg);
    }

    public ProgressDlg createProgressBar(Activity activity) {
        return createProgressBar(activity, null);
    }

    public ProgressDlg createProgressBar(Activity activity, String message) {
        // An existing dialog is reused as is, so a message passed on a later call is ignored until
        // destroyProgressBar runs.
        if (null == m_ProgressDlg) {
            if (TextUtils.isEmpty(message)) {
                m_ProgressDlg = new ProgressDlg(activity);
            } else {
                m_ProgressDlg = new ProgressDlg(activity, message);
            }
            // The dialog is not cancelable, so the back key does not cancel it, though
            // setOnBackKeyListener can still intercept the key.
            m_ProgressDlg.setCancelable(false);
        }

        // On a finishing Activity the dialog is built but not shown, and it is still returned.
        if (activity.isFinishing() == false) {
            if (false == m_ProgressDlg.isShowing()) {
                m_ProgressDlg.show();
            }
        }
        return m_ProgressDlg;
    }

    public void destroyProgressBar() {
        if (null != m_ProgressDlg) {
            m_ProgressDlg.dismiss();
            m_ProgressDlg = null;
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        if (m_ProgressDlg != null) {
            isShowing = m_ProgressDlg.isShowing();
        }
        return isShowing;
    }
}
