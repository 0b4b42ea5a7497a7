/*
 * Settings screen showing the cached phone number, the approval state and the app version, with
 * logout. initData reads the shared profile data once. A user state of 2 means approved, and it
 * decides both the label and whether a tap opens the read-only user screen or the edit screen.
 * Logout clears the activity stack, resets the stored uid and returns to the entry screen.
 */
package com.telrotro.www.home;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.util.DeviceUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvPhoneNum,tvApproveState,tvVersionName;
    private RelativeLayout rlApproveState,rlLegislationClause;
    /**
     * Copied from the cached user in initData. It stays 0 when no profile is cached, so a tap then
     * opens the edit screen.
     */
    private int state;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_set);
        initTitleBar();
        setTitleBarTitle(getString(R.string.setting));

        findViewById(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracked activities are cleared before the uid is reset and the entry screen
                // starts, so back cannot return to signed-in screens.
                ActivityManager.getInstance().clear();
                CC.putUid(0,"",0);
                CC.startUserEntryActivity(SettingActivity.this);
            }
        });

        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvApproveState = (TextView) findViewById(R.id.tv_approve_state);
        rlApproveState = (RelativeLayout) findViewById(R.id.rl_approve_state);
        rlLegislationClause = (RelativeLayout) findViewById(R.id.rl_legislation_clause);
        tvVersionName = (TextView) findViewById(R.id.tv_versionname);
        tvVersionName.setText("V" + DeviceUtil.getVersionName(this));
    }



    @Override
    public void setListener() {
        rlApproveState.setOnClickListener(this);
        rlLegislationClause.setOnClickListener(this);
    }

    @Override
    public void initData() {
        MyProfileResponse.Data data = CC.sMyProfileData;
        if (data != null && data.user != null){
            tvPhoneNum.setText(data.user.phoneNumber);
            state = data.user.state;
            if (2 ==  state) {
                tvApproveState.setText("已认证");
            } else {
                tvApproveState.setText("未认证");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_approve_state:
                // Only state 2 counts as approved; every other value, including 0, leads to
                // editing.
                if (2 == state) {//已审核
                    CC.startActivity(this, UserActivity.class);
                } else {//未审核
                    CC.startActivity(this, UserEditActivity.class);
                }
                break;

            case R.id.rl_legislation_clause:
                CC.startActivity(this, LegislationClauseActivity.class);
                break;

            default:
                break;
        }
    }
}
