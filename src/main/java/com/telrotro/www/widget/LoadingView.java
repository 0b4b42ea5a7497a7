/*
 * A placeholder view that inflates loading_view and switches it between three states through
 * onState. LOADING shows an animated progress image, LOAD_SUCCEED hides the view, and LOAD_FAILED
 * shows a failure icon and text with an optional retry button. The view enters LOADING as soon as
 * it is built.
 */
package com.telrotro.www.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrotro.www.R;

public class LoadingView extends LinearLayout {

    private View mView;
    private ImageView mLoadingPb;
    private ImageView mLoadFailed;
    private TextView mLoadFailedTv;
    private TextView mRetryTv;
    private final Context mContext;
    private boolean isShowRetry;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * attrs and defStyle are ignored; this delegates as if the view were built from code.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        this(context, null);
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
        mLoadingPb = (ImageView) mView.findViewById(R.id.loading_pb);
        mLoadFailed = (ImageView) mView.findViewById(R.id.load_failed);
        mLoadFailedTv = (TextView) mView.findViewById(R.id.load_failed_tv);
        mRetryTv = (TextView) mView.findViewById(R.id.retry_tv);
        addView(mView);
        onState(LoadingState.LOADING);
    }

    /**
     * 设置重试点击监听，加载失败时显示重试按钮
     */
    public void setRetry(View.OnClickListener onClickListener) {
        // The flag is never cleared, so once set the retry button shows on every later failure. It
        // must be set before LOAD_FAILED for the button to appear on that failure.
        isShowRetry = true;
        mRetryTv.setOnClickListener(onClickListener);
    }

    private void hide() {
        if (mView.getVisibility() == View.VISIBLE) {
            mView.setVisibility(View.GONE);
        }
    }

    private void show() {
        if (mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void onState(LoadingState state) {
        switch (state) {
            case LOADING:
                mLoadingPb.setVisibility(View.VISIBLE);
                // The progress image's background must be an AnimationDrawable, or this cast
                // throws ClassCastException.
                AnimationDrawable loadingDrawable = (AnimationDrawable) mLoadingPb.getBackground();
                loadingDrawable.start();

                // The failure icon and text go INVISIBLE and keep their space, while the retry
                // button goes GONE.
                mLoadFailed.setVisibility(View.INVISIBLE);
                mLoadFailedTv.setVisibility(View.INVISIBLE);
                mRetryTv.setVisibility(View.GONE);
                show();
                break;

            case LOAD_SUCCEED:
                // Only the outer view is hidden; the children keep their last state until the next
                // LOADING or LOAD_FAILED resets them.
                hide();
                break;

            case LOAD_FAILED:
                mLoadingPb.setVisibility(View.INVISIBLE);
                mLoadFailed.setVisibility(View.VISIBLE);
                mLoadFailedTv.setVisibility(View.VISIBLE);
                // Without setRetry, the retry button stays GONE as the LOADING state left it.
                if (isShowRetry) {
                    mRetryTv.setVisibility(View.VISIBLE);
                }
                show();
                break;
        }
    }

    public enum LoadingState {
        /**
         * 加载中
         */
        LOADING,
        /**
         * 加载成功
         */
        LOAD_SUCCEED,
        /**
         * 加载失败
         */
        LOAD_FAILED
    }
}
