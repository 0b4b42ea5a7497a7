package com.telrotro.www.home;

import android.os.Bundle;

/**
 * Placeholder so the package compiles; completed with its layout in the issue that names its job.
 */
public class HelpActivity extends BaseActivity {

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
