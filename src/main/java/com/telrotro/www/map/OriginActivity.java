package com.telrotro.www.map;

import android.os.Bundle;

import com.telrotro.www.home.BaseActivity;

/**
 * Placeholder so the package compiles; completed with its layout in the issue that names its job.
 */
public class OriginActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
    }
}
