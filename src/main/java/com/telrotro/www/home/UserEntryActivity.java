/*
 * Start screen for a user who is not signed in. Both buttons open LoginActivity with a boolean
 * extra under TAG, and once LoginActivity returns RESULT_OK this screen finishes.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrotro.www.R;

/**
 * Entry screen for a user who is not logged in: log in or sign up.
 */
public class UserEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key read by LoginActivity: true opens it in register mode.
     */
    public static final String TAG = UserEntryActivity.class.getSimpleName();

    /**
     * Request code for LoginActivity; only a RESULT_OK for it closes this screen.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_entry);
    }

    @Override
    public void setListener() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons: the extra is true only for btn_register and false for
        // btn_login.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(TAG, v.getId() == R.id.btn_register);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            finish();
        }
    }
}
