package com.telrotro.www.home;

import com.telrotro.www.R;

/**
 * 司机注册第一步：与乘客的第一步相同，下一步是上传照片
 */
public class DriverRoleStepOneActivity extends PassengerRoleStepOneActivity {
    public DriverRoleStepOneActivity() {
        layoutId = R.layout.activity_driver_role_step_one;
        nextStep = DriverRoleStepTwoActivity.class;
    }
}
