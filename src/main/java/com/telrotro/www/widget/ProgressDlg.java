/*
 * Progress dialog on the widget_progress_dlg layout. The second constructor also writes a message
 * into its msg text view; the first leaves the layout's own text.
 */
package com.telrotro.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telrotro.www.R;

/**
 * A progress dialog with an optional message (widget_progress_dlg).
 */
public class ProgressDlg extends Dialog {

    public ProgressDlg(Activity activity) {
        super(activity, R.style.prompt_progress_dialog);
        setContentView(R.layout.widget_progress_dlg);
    }

    public ProgressDlg(Activity activity, String message) {
        this(activity);
        ((TextView) findViewById(R.id.msg)).setText(message);
    }
}
