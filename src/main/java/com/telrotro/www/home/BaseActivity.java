package com.telrotro.www.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrotro.www.R;

/**
 * Every screen's base: sets context, registers with ActivityManager, then runs
 * initView, setListener and initData in that order. Titled screens call initTitleBar
 * after their setContentView.
 */
public abstract class BaseActivity extends Activity {

    protected static final String TAG = BaseActivity.class.getSimpleName();

    protected Context context;

    private TextView tvMainTitle;
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityManager.getInstance().push(this);
        initView(savedInstanceState);
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().pull(this);
        super.onDestroy();
    }

    public abstract void initView(Bundle savedInstanceState);

    public abstract void setListener();

    public abstract void initData();

    /**
     * Looks up the views of the included main_title; the back area acts as the back key.
     */
    protected void initTitleBar() {
        tvMainTitle = (TextView) findViewById(R.id.tv_main_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setTitleBarTitle(String title) {
        tvMainTitle.setText(title);
    }

    protected void setRightText(String text) {
        tvRight.setText(text);
    }

    protected void setRightTextVisibility(int visibility) {
        tvRight.setVisibility(visibility);
    }

    protected TextView getTvRight() {
        return tvRight;
    }
}
