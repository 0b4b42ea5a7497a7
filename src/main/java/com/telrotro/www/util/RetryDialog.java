/*
 * Dialog on the given activity using the retry layout. setOnClickListener attaches the caller's
 * handler to button_retry, and nothing here closes the dialog on click, so the handler must
 * dismiss it if needed.
 */
package com.telrotro.www.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.telrotro.www.R;

/**
 * Tells that loading failed; its button runs the caller's retry.
 */
public class RetryDialog extends Dialog {

    public RetryDialog(Activity activity) {
        super(activity, R.style.prompt_progress_dialog);
        setContentView(R.layout.retry_dialog_layout);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.button_retry).setOnClickListener(listener);
    }
}
