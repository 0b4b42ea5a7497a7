/*
 * Phone-number login and sign-up share one screen, and a boolean intent extra picks the starting
 * mode. getVerifyCode checks the number and requests an SMS code. The reply also says whether the
 * number is already registered, and when that contradicts the current mode a dialog offers to flip
 * it through switchLoginOrRegister, which rewrites isSignUp and the labels. login then sends the
 * number, the code and, in register mode, the invite code to the login or register address. On
 * success the returned user is stored, the next screen is chosen from its state and role, and this
 * activity finishes with RESULT_OK.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.SMSHttpResponse;
import com.telrotro.www.model.SMSVerifyInfo;
import com.telrotro.www.model.SignUpInfo;
import com.telrotro.www.model.SignUpResponse;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.util.PhoneUtil;
import com.telrotro.www.util.StringUtil;
import com.telrotro.www.widget.TipsDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = LoginActivity.class.getSimpleName();

    private LinearLayout mBack;
    private Button btnVerify;
    private Button btnLogin;
    private EditText editUserName;
    private EditText editVerifyCode;
    private EditText editInviteCode;
    private LinearLayout llInviteCode;
    private RelativeLayout rlInviteCode;
    /**
     * Countdown for the code button. It is created in initData and cancelled in onDestroy, so it
     * must exist before a successful send or teardown uses it.
     */
    private TimeCount time;

    private Button btnInviteGuide;
    private RelativeLayout rlInviteGuide;
    private RelativeLayout llAgreement;
    private TextView tvAgree;

    /**
     * True means register mode. It decides the button label, the agreement text, whether the
     * invite code is sent and which address login() uses. switchLoginOrRegister can change it
     * after launch.
     */
    private boolean isSignUp = false;

    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check; older
        // devices keep the normal status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Read before setContentView. The extra is keyed by UserEntryActivity.TAG and defaults to
        // false, so a launch without it opens in login mode.
        isSignUp = getIntent().getBooleanExtra(UserEntryActivity.TAG, false);
        setContentView(R.layout.activity_login);

        mBack = (LinearLayout) findViewById(R.id.ll_back);
        editUserName = (EditText) findViewById(R.id.edit_user_name);
        editVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        btnVerify = (Button) findViewById(R.id.button_verify);
        btnLogin = (Button) findViewById(R.id.btn_login);
        rlInviteCode = (RelativeLayout) findViewById(R.id.rl_invite_code);
        editInviteCode = (EditText) findViewById(R.id.edit_invite_code);
        llInviteCode = (LinearLayout) findViewById(R.id.ll_invite_code);
        llAgreement = (RelativeLayout) findViewById(R.id.ll_agreement);
        tvAgree = (TextView) findViewById(R.id.tv_agree);
        rlInviteGuide = (RelativeLayout) findViewById(R.id.rl_invite_guide);
        btnInviteGuide = (Button) findViewById(R.id.btn_invite_guide);

        // Login mode hides the invite row and keeps the layout's button text. Register mode
        // changes only the labels, and the invite row keeps whatever visibility the layout gives
        // it.
        if (!isSignUp) {
            //登录页面
            rlInviteCode.setVisibility(View.GONE);
            tvAgree.setText(getString(R.string.agree_login));

        } else {
            //注册页面
            btnLogin.setText(getString(R.string.register));
            tvAgree.setText(getString(R.string.agree_register));
        }
    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {
        mBack.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        llInviteCode.setOnClickListener(this);
        btnInviteGuide.setOnClickListener(this);
        llAgreement.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Runs 60000 ms in total with a tick every 1000 ms, a 60-second lockout shown second by
        // second. It is started only after a successful send.
        time = new TimeCount(60000, 1000);
    }


    @Override
    protected void onDestroy() {
        // Stops pending ticks, which would otherwise keep changing btnVerify after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                onBackPressed();
                break;
            case R.id.button_verify://获取验证码
                getVerifyCode();
                break;
            case R.id.ll_invite_code://点击邀请码
                rlInviteGuide.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.ll_agreement://注册-法律条款
                CC.startActivity(this, LegislationClauseActivity.class);
                break;
            case R.id.btn_invite_guide://邀请码引导-知道了
                rlInviteGuide.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // The first back press closes the invite guide overlay without leaving the screen. The
        // ll_back button also comes through here.
        if (rlInviteGuide.getVisibility() == View.VISIBLE) {
            rlInviteGuide.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(){
        String phoneNumber = editUserName.getText().toString().trim();
        // Same check as in login(): an empty or non-mobile number shows a tips dialog and nothing
        // is sent.
        if (StringUtil.isEmpty(phoneNumber) || !PhoneUtil.isMobileNum(phoneNumber)) {
            showTipsDialog("请输入正确的手机号");
            return;
        }

        SMSVerifyInfo smsVerifyInfo = new SMSVerifyInfo();
        smsVerifyInfo.setPhoneNumber(phoneNumber);
        smsVerifyInfo.setServiceType(0);

        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        // Gson turns SMSVerifyInfo into a JSON string, which becomes the request's param; login()
        // wraps its payload the same way.
        defaultHttpRequest.setParam(new Gson().toJson(smsVerifyInfo));

        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.post("https://api.rideapp.example:8080/code/send_sms", defaultHttpRequest, new HttpCallBack<SMSHttpResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(SMSHttpResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                /**
                 * 验证码的逻辑：
                 * 0.验证码发送成功后，倒计时60S
                 * 1.发送给服务端接口的逻辑
                 * 1.1 服务端返回该手机号是否已注册
                 */
                if (SMSHttpResponse.isResponseCodeSuccess(response)) {
                    // The countdown starts only on a success code, so a failed send leaves the
                    // button clickable for an immediate retry.
                    time.start();
                    // With no data the timer still runs, but no mode-check dialog appears.
                    if (response.data != null) {
                        //检查用户是否可以注册,确认登录
                        //0是未注册 1 是已注册
                        showLoginOrRegisterDialog(response.data.is_register);
                    }
                }else {
                    Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, SMSHttpResponse.class);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and shows retry text
            // instead of its original label.
            btnVerify.setText("重新验证");
            btnVerify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVerify.setClickable(false);
            // Integer division truncates: 42500 ms left shows 42S. Clickability is switched off on
            // every tick, so the button stays locked for the whole run.
            btnVerify.setText(millisUntilFinished / 1000 + "S");
        }
    }

    /**
     * 登录请求
     */
    private void login(){
        String phoneNumber = editUserName.getText().toString().trim();
        String verifyNumberStr = editVerifyCode.getText().toString().trim();

        // An empty code returns silently with no dialog. It is checked before the phone number.
        if (StringUtil.isEmpty(verifyNumberStr)) {
            return;
        }

        if (StringUtil.isEmpty(phoneNumber) || !PhoneUtil.isMobileNum(phoneNumber)) {
            showTipsDialog("请输入正确的手机号");
            return;
        }

        SignUpInfo signUpInfo = new SignUpInfo();
        if (isSignUp) {
            // Only register mode sends the invite code, and it is an empty string if the field was
            // left blank.
            String inviteCodeNumberStr = editInviteCode.getText().toString().trim();
            signUpInfo.setInvitationCode(inviteCodeNumberStr);
        }

        String url = "https://api.rideapp.example:8080/user/login";
        if (isSignUp) {
            url = "https://api.rideapp.example:8080/user/register";
        }
        signUpInfo.setPhoneNumber(phoneNumber);
        signUpInfo.setSmsCode(verifyNumberStr);
        // Expiry is two minutes past the current time in milliseconds: 1,000,000 becomes
        // 1,120,000.
        signUpInfo.setExpireTime(System.currentTimeMillis() + 120000);

        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        defaultHttpRequest.setParam(new Gson().toJson(signUpInfo));
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.post(url, defaultHttpRequest, new HttpCallBack<SignUpResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(SignUpResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();

                if (SignUpResponse.isResponseCodeSuccess(response)) {
                    // A success without data or user only dismisses the progress dialog: no toast,
                    // and the screen stays open. Otherwise the id, uat and user are stored before
                    // any navigation.
                    if (response.data != null && response.data.user != null) {
                        //登录或注册成功
                        CC.putUid(response.data.user.id, response.data.uat);
                        CC.putUser(response.data.user);
                        // State 0 leads to the step-one screen for the role, or to role selection
                        // for an unknown role. Any other state leads to a home screen chosen by
                        // role.
                        if (response.data.user.state == 0 ) {

                            if (response.data.user.role == 1) {
                                //司机角色
                                startActivity(new Intent(context, DriverRoleStepOneActivity.class));
                            } else if (response.data.user.role == 2) {
                                //乘客身份
                                startActivity(new Intent(context, PassengerRoleStepOneActivity.class));
                            } else {
                                //默认去设置角色身份页面
                                startActivity(new Intent(context, SelectRoleActivity.class));
                            }
                        }
                        else {
                            // Only role 1 gets the driver home; role 2 and any other value go
                            // through CC.startMainActivity.
                            if(response.data.user.role == 1) {
                                //进入司机的首页
                                startActivity(new Intent(context, MainDriverActivity.class));
                            }else{
                                //进入乘客的首页
                                CC.startMainActivity(LoginActivity.this);
                            }
                        }
                        // Reached after either branch has started its activity, so on this path
                        // the screen always closes and hands RESULT_OK to a caller waiting for a
                        // result.
                        setResult(RESULT_OK);
                        finish();
                    }
                }else {
                    // Shows the server's status message when there is one; a null response or a
                    // blank message falls back to a generic tip.
                    if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                        showTipsDialog(response.status.message);
                    }else {
                        showTipsDialog("未知错误");
                    }
                }
            }
        }, SignUpResponse.class);
    }

    private void showTipsDialog(String message){
        new TipsDialog.Builder(context)
                .title("温馨提示")
                .content(message)
                .neutralText("知道了")
                .show();
    }

    /**
     * 1 (registered) selects login mode; 0 and any other value select register mode. Unlike
     * initView, this also shows the invite row in register mode and restores the login label in
     * login mode.
     */
    private void switchLoginOrRegister(int isRegister){
        if (isRegister == 1) {
            isSignUp = false;
        } else {
            isSignUp = true;
        }

        if (!isSignUp) {
            //登录页面
            rlInviteCode.setVisibility(View.GONE);
            btnLogin.setText(getString(R.string.login));
            tvAgree.setText(getString(R.string.agree_login));
        } else {
            //注册页面
            rlInviteCode.setVisibility(View.VISIBLE);
            btnLogin.setText(getString(R.string.register));
            tvAgree.setText(getString(R.string.agree_register));
        }
    }

    private void showLoginOrRegisterDialog(final int isRegister){

        // A dialog appears only when the reply contradicts the mode: registering a number that is
        // already registered, or logging in with one that is not. When they match, nothing is
        // shown.
        if (isSignUp && isRegister == 1) {
            String message = "您已经注册，可以登录了！";
            String positiveText = "登录";
            new TipsDialog.Builder(context)
                    .title("温馨提示")
                    .content(message)
                    .negativeText("取消")
                    .positiveText(positiveText)
                    .onPositive(new TipsDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull TipsDialog dialog) {
                            // isRegister is 1 here, so confirming switches to login mode and hides
                            // the invite row.
                            switchLoginOrRegister(isRegister);
                        }
                    })
                    .show();
        }

        if (!isSignUp && isRegister == 0) {
            String message = "您还未注册,请先注册！";
            String positiveText = "注册";
            new TipsDialog.Builder(context)
                    .title("温馨提示")
                    .content(message)
                    .negativeText("取消")
                    .positiveText(positiveText)
                    .onPositive(new TipsDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull TipsDialog dialog) {
                            // isRegister is 0 here, so confirming switches to register mode and
                            // shows the invite row.
                            switchLoginOrRegister(isRegister);
                        }
                    })
                    .show();
        }
    }



}
