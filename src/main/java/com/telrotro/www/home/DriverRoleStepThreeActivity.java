/*
 * Collects the car series and plate for the driver-role profile, completes the SetProfileRequest
 * passed in through the intent, and posts it to the set_profile endpoint. initData must read the
 * request before any Next click, because saveUser writes into it. Two child screens fill the car
 * and plate-prefix fields through onActivityResult. Next validates the form and then calls
 * saveUser. On a successful reply the profile is cached in CC, the driver main screen is opened,
 * and RESULT_OK is returned before finishing so the launching step can close as well.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.CarTypeResponse;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.SetProfileRequest;
import com.telrotro.www.model.User;
import com.telrotro.www.util.L;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.TipsDialog;

public class DriverRoleStepThreeActivity extends BaseActivity implements View.OnClickListener {
  private LinearLayout mBack;
  private Button btnNext;
  private TextView tvCarType;
  private TextView tvPlate;
  private EditText etPlateNum;
  private String brandName;
  /**
   * Request built by earlier steps and received as a Parcelable extra; saveUser adds the role, car
   * and plate fields to this same object.
   */
  private SetProfileRequest setProfileRequest;
  /**
   * Series returned by CarActivity; its id becomes carType and its series_name is the text
   * tvCarType shows.
   */
  private CarTypeResponse.DataBean.CarTypesBean.BrandsBean.SeriesBean car;
  private Intent intent;

  private static final int REQUEST_SELECT_CAR_CODE = 100;
  private static final int REQUEST_SELECT_PLATE_CODE = 101;
  /**
   * Plate prefix sent as carCity; it keeps this initial value until PlateActivity returns a
   * different one.
   */
  private String plate = "京";

  @Override public void initView(Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.activity_driver_role_step_three);
    mBack = (LinearLayout) findViewById(R.id.ll_back);
    btnNext = (Button) findViewById(R.id.btn_next);
    tvCarType = (TextView) findViewById(R.id.tv_car_type);
    tvPlate = (TextView) findViewById(R.id.tv_plate);
    etPlateNum = (EditText) findViewById(R.id.tv_plate_num);
  }

  @Override public void setListener() {
    mBack.setOnClickListener(this);
    btnNext.setOnClickListener(this);
    tvCarType.setOnClickListener(this);
    tvPlate.setOnClickListener(this);
  }

  @Override public void initData() {
    setProfileRequest = getIntent().getParcelableExtra("SetProfileRequest");
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_back:
        onBackPressed();
        break;
      case R.id.btn_next:
        //验证信息合法
        if (TextUtils.isEmpty(tvCarType.getText().toString().trim())) {
          showTipsDialog("请选择车型");
          return;
        }
        String plateNum = etPlateNum.getText().toString().trim();
        // The number part must be exactly 6 characters after trimming: "A12345" passes, while
        // "A1234" or "A123456" shows the format tip.
        if (TextUtils.isEmpty(plateNum) || plateNum.length() != 6) {
          showTipsDialog("车牌号格式不正确");
          return;
        }
        saveUser();
        break;
      case R.id.tv_car_type:
        intent = new Intent(context, CarActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_CAR_CODE);
        break;
      case R.id.tv_plate:
        intent = new Intent(context, PlateActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_PLATE_CODE);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both results are ignored unless RESULT_OK came with data, so cancelling a picker keeps the
    // earlier choice.
    if (requestCode == REQUEST_SELECT_CAR_CODE) {
      if (resultCode == RESULT_OK && data != null) {
        car =
            (CarTypeResponse.DataBean.CarTypesBean.BrandsBean.SeriesBean) data.getSerializableExtra(
                "Car");
        brandName = data.getStringExtra("BrandName");
        tvCarType.setText(car.series_name);
      }
    } else if (requestCode == REQUEST_SELECT_PLATE_CODE) {
      if (resultCode == RESULT_OK && data != null) {
        plate = data.getStringExtra("Plate");
        tvPlate.setText(plate);
      }
    }
  }

  private void saveUser() {
    // Fields are copied from the current screen state each time Next is pressed, so edits made
    // before a retry are sent.
    setProfileRequest.role = 1;
    setProfileRequest.carType = car.id;
    setProfileRequest.carCity = plate;
    setProfileRequest.carNumber = etPlateNum.getText().toString().trim();

    DefaultHttpRequest defaultHttpRequest = CC.createDefaultUserHttpRequest();
    defaultHttpRequest.setParam(CC.getJsonString(setProfileRequest));
    // The progress dialog is dismissed at the start of both callbacks, so every outcome of the
    // request closes it.
    LoadingDialogUtil.getInstance().showProgressDialog(context);
    CC.post("https://api.rideapp.example:8080/user/set_profile", defaultHttpRequest,
        new HttpCallBack<MyProfileResponse>() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            Toast.makeText(DriverRoleStepThreeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
          }

          @Override public void onResponse(MyProfileResponse myProfileResponse) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            if (MyProfileResponse.isResponseCodeSuccess(myProfileResponse)) {
              // The cached profile is replaced even when its user is null; uid and token are
              // written back with their current values, together with the returned user.
              CC.sMyProfileData = myProfileResponse.data;
              if (CC.sMyProfileData != null && CC.sMyProfileData.user != null) {
                User user = CC.sMyProfileData.user;
                CC.putUid(CC.getUid(), CC.getUAT());
                CC.putUser(user);
              }

              // RESULT_OK makes DriverRoleStepTwoActivity finish as well, so the setup steps are
              // removed once the driver main screen opens.
              startActivity(new Intent(context, MainDriverActivity.class));
              setResult(RESULT_OK);
              finish();
            } else {
              // A server message is shown when present, otherwise a generic failure toast; either
              // way the screen stays open for another try.
              if (myProfileResponse != null
                  && myProfileResponse.status != null
                  && !TextUtils.isEmpty(myProfileResponse.status.message)) {
                Toast.makeText(context, myProfileResponse.status.message, Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
              }
              L.d("yDemo", "response error: ", "");
            }
          }
        }, MyProfileResponse.class);
  }

  private void showTipsDialog(String message) {
    new TipsDialog.Builder(context).title("温馨提示").content(message).neutralText("确定").show();
  }
}
