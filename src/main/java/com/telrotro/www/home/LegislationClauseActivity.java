package com.telrotro.www.home;

import android.os.Bundle;

import com.telrotro.www.R;

/**
 * 法律条款：只有标题栏和返回，代码中没有条款的文本
 */
public class LegislationClauseActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.main_title);
        initTitleBar();
        setTitleBarTitle(getString(R.string.legislation_clause));
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
    }
}
