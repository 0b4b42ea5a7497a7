/*
 * Lets the user pick the driver (1) or passenger (2) role, which cannot be changed afterwards.
 * Each button first asks for confirmation, then posts the role to the server. On success the
 * returned profile and user are stored through CC, the first step of the matching flow opens, and
 * this screen finishes. On failure the server message, or a generic one, appears in a tips dialog.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.TipsDialog;

import java.util.HashMap;

public class SelectRoleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private Button btnDriver;
    private Button btnPassenger;

    @Override
    public void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_select_role);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        btnDriver = (Button) findViewById(R.id.btn_driver);
        btnPassenger = (Button) findViewById(R.id.btn_passenger);
    }

    @Override
    public void setListener() {
        mBack.setOnClickListener(this);
        btnDriver.setOnClickListener(this);
        btnPassenger.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;

            case R.id.btn_driver:
                showSelectDialog(1);
                break;

            case R.id.btn_passenger:
                showSelectDialog(2);
                break;
        }
    }

    /**
     * The role is final so the positive-button callback can pass it on; the negative button only
     * closes the dialog.
     */
    private void showSelectDialog(final int role) {
        new TipsDialog.Builder(context).title("温馨提示").content("身份一经选择，不可变更哦~")
                .positiveText("确定").negativeText("取消").onPositive(new TipsDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull TipsDialog dialog) {
                setRole(role);
            }
        }).show();
    }

    private void setRole(final int role) {
        // The progress dialog is dismissed in both the error and the response callback.
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        HashMap<String, Object> param = new HashMap<>();
        param.put("role",role);
        CC.post("https://api.carpool.example:8080/user/set_role", CC.createHttpRequest(param, CC.createPubInfo()) , new HttpCallBack<MyProfileResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the progress dialog, leaving the user on this screen
                // to try again.
                LoadingDialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void onResponse(MyProfileResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (MyProfileResponse.isResponseCodeSuccess(response)) {
                    //保存个人信息
                    if (response.data != null && response.data.user != null) {
                        CC.sMyProfileData = response.data;
                        CC.putUser(response.data.user);
                        // Role 1 starts the driver steps and role 2 the passenger steps; the
                        // screen finishes in either case so back does not return to the role
                        // choice.
                        if (role == 1) {//司机流程
                            Intent intent = new Intent(context, DriverRoleStepOneActivity.class);
                            startActivity(intent);
                        } else if (role == 2) {//乘客流程
                            Intent intent = new Intent(context, PassengerRoleStepOneActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                } else {
                        if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                            showTipsDialog(response.status.message);
                        } else {
                            showTipsDialog("未知错误");
                        }
                }
            }
        }, MyProfileResponse.class);
    }

    private void showTipsDialog(String message) {
        new TipsDialog.Builder(context).title("温馨提示").content(message)
                .neutralText("知道了").show();
    }
}
