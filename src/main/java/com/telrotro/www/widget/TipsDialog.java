/*
 * A confirm dialog with a title, content and either a positive/negative button pair or one neutral
 * button. Its settings and callbacks are collected by the nested Builder. The constructor calls
 * init right away, which inflates a layout 280 dp wide and copies every Builder value into the
 * views. Each button carries an int tag that onClick maps to its callback, and every button click
 * dismisses the dialog after its callback runs.
 */
package com.telrotro.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrotro.www.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    protected TextView title, content;
    protected Button positiveButton, negativeButton, neutralButton;
    private View view;

    /**
     * Button tags 0, 1 and 2, stored with setTag and read back in onClick.
     */
    private final static int POSITIVE = 0;
    private final static int NEGATIVE = POSITIVE + 1;
    private final static int NEUTRAL = NEGATIVE + 1;

    protected final Builder mBuilder;

    /**
     * Uses the prompt_progress_dialog style. The Builder picks this constructor when no positive
     * theme is set.
     */
    public TipsDialog(Builder builder) {
        super(builder.context, R.style.prompt_progress_dialog);
        mBuilder = builder;
        init(this);
    }

    public TipsDialog(Builder builder, int theme) {
        super(builder.context, theme);
        mBuilder = builder;
        init(this);
    }

    @UiThread
    public void init(TipsDialog dialog) {
        Builder builder = dialog.mBuilder;
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        view = LayoutInflater.from(builder.context).inflate(R.layout.global_tip_dialog_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed 280 dp width in pixels. The height wraps its content.
        layoutParams.width = dp2px(280, builder.context);
        dialog.setContentView(view, layoutParams);
        title = (TextView) view.findViewById(R.id.tv_title);
        content = (TextView) view.findViewById(R.id.tv_content);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        neutralButton = (Button) view.findViewById(R.id.btn_neutral);
        title.setText(builder.title);
        content.setText(builder.content);
        positiveButton.setText(builder.positiveText);
        negativeButton.setText(builder.negativeText);

        // A non-empty neutral text replaces the positive/negative row with the single neutral
        // button. Otherwise the neutral button keeps its layout visibility.
        if (!TextUtils.isEmpty(builder.neutralText)) {
            view.findViewById(R.id.negative_positive_container).setVisibility(View.GONE);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(builder.neutralText);
        }
        positiveButton.setTag(POSITIVE); // 积极
        positiveButton.setOnClickListener(this);
        negativeButton.setTag(NEGATIVE);// 消极
        negativeButton.setOnClickListener(this);
        neutralButton.setTag(NEUTRAL);//中立
        neutralButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads back the int tag set in init. Unboxing fails for any view clicked without such a
        // tag.
        final int tag = (int) v.getTag();
        switch (tag) {
            case POSITIVE:
                if (mBuilder.onPositiveCallback != null)
                    mBuilder.onPositiveCallback.onClick(this);
                break;
            case NEGATIVE:
                if (mBuilder.onNegativeCallback != null)
                    mBuilder.onNegativeCallback.onClick(this);
                break;
            case NEUTRAL:
                if (mBuilder.onNeutralCallback != null)
                    mBuilder.onNeutralCallback.onClick(this);
                break;
        }
        // Runs for every button, so a callback does not need to dismiss the dialog itself.
        dismiss();
    }

    /**
     * dp times the screen density, cut to an int. For example, 280 dp at density 2.0 gives 560 px,
     * and at 1.5 gives 420 px.
     */
    private int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        protected int theme;
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        /**
         * Both default to true. These are the only settings the Builder sets before its methods
         * are called.
         */
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(@NonNull CharSequence positive) {
            this.positiveText = positive;
            return this;
        }

        public Builder negativeText(@NonNull CharSequence negative) {
            this.negativeText = negative;
            return this;
        }

        public Builder neutralText(@NonNull CharSequence neutral) {
            this.neutralText = neutral;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        @UiThread
        public TipsDialog build() {
            // Only a theme greater than 0 is used. 0, the default, falls back to the style in the
            // single-argument constructor.
            return theme > 0 ? new TipsDialog(this, theme) : new TipsDialog(this);
        }

        @UiThread
        public TipsDialog show() {
            TipsDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Receives the dialog so the caller can act on it. onClick dismisses it right after this
     * returns.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull TipsDialog dialog);
    }
}
