/*
 * Splash screen that shows the app version, then forwards the user to the right screen. initView
 * queues two handler messages: one that initialises the network libraries at once, and one that
 * navigates after 2000 ms. Both run on the main thread in that order. Navigation picks a screen
 * from the login state, user.state and user.role, then finishes this activity. onDestroy drops any
 * pending messages so nothing runs after the screen is gone.
 */
package com.telrotro.www.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotro.network.Interface.HttpRequestManager;
import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.User;
import com.telrotro.www.util.DeviceUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class FlashActivity extends BaseActivity {

    /**
     * Message codes that tell the handler which job to run.
     */
    private final static int JUMP_TO_HOME_PAGE = 1011;
    private final static int INIT_LIBRARY_PAGE = 1012;

    private ImageView mIconTitle;
    private ImageView mIcon;
    /**
     * Holds the activity through a WeakReference so a queued delayed message does not keep a
     * destroyed activity in memory. If the activity has been collected, the message is silently
     * dropped.
     */
    static class NoLeakHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        NoLeakHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case JUMP_TO_HOME_PAGE:
                        ((FlashActivity) activity).jumpNext();
                        break;

                    case INIT_LIBRARY_PAGE:
                        ((FlashActivity) activity).initLibrary();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected static final String TAG = FlashActivity.class.getSimpleName();

    private TextView tvVersionName;


    /**
     * Built while the activity is being created on the main thread, so its messages are handled on
     * that thread.
     */
    private NoLeakHandler mNoLeakHandler = new NoLeakHandler(this);

    @Override
    public void initView(Bundle savedInstanceState) {
        // The translucent status bar flag is set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_flash);
        mIcon = (ImageView) findViewById(R.id.icon_iv);
        mIconTitle = (ImageView) findViewById(R.id.icon_title_iv);
        tvVersionName = (TextView) findViewById(R.id.tv_versionname);
        tvVersionName.setText("V" + DeviceUtil.getVersionName(this));
        // Navigation waits 2000 ms. The library message below is sent with no delay, so
        // initLibrary runs before jumpNext.
        mNoLeakHandler.sendEmptyMessageDelayed(JUMP_TO_HOME_PAGE, 2000);
        mNoLeakHandler.sendEmptyMessage(INIT_LIBRARY_PAGE);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // Creates the external directory, along with any missing parents, if it does not exist
        // yet. The result of mkdirs is not checked.
        File file = new File(Constants.External_path);
        if(!file.exists()) {
            file.mkdirs();
        }
    }

    private void managerChannel(ImageView iv) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops the handler from calling jumpNext or initLibrary after
        // the activity is destroyed.
        if (mNoLeakHandler.hasMessages(JUMP_TO_HOME_PAGE)) {
            mNoLeakHandler.removeMessages(JUMP_TO_HOME_PAGE);
        }
        if (mNoLeakHandler.hasMessages(INIT_LIBRARY_PAGE)) {
            mNoLeakHandler.removeMessages(INIT_LIBRARY_PAGE);
        }
        super.onDestroy();
    }

    private void initLibrary() {
        // Passes the application context, which outlives this activity, to both network managers.
        HttpRequestManager.init(getApplicationContext(), "api.service.example", 8090);
        XkyTcpServiceManager.init(getApplicationContext());
    }

    public void jumpNext() {
        // The handler's entry point, which always passes status 0.
        jumpNext(0);
    }

    private void jumpNext(int status) {
        User user = CC.getUser();
        // For a logged-in user, a non-zero state goes to the driver home screen for role 1 and the
        // passenger home screen otherwise. State 0 goes to the step-one screen for role 1 or 2, or
        // to role selection. Anyone not logged in, or with no user object, goes to the user entry
        // flow.
        if (CC.isLogin() && user != null) {
            if (user.state != 0) {
                preLoad();
                if (user.role == 1) {
                    startActivity(new Intent(context, MainDriverActivity.class));
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    // The status travels as KEY_CURRENT_STATUS inside the bundle extra
                    // EXTRA_BUNDLE_DATA.
                    bundle.putInt("KEY_CURRENT_STATUS", status);
                    intent.putExtra("EXTRA_BUNDLE_DATA", bundle);
                    CC.startActivity(this, intent);
                }
            } else {
                if (user.role == 1) {
                    startActivity(new Intent(context, DriverRoleStepOneActivity.class));
                } else if (user.role == 2) {
                    startActivity(new Intent(context, PassengerRoleStepOneActivity.class));
                } else {
                    startActivity(new Intent(context, SelectRoleActivity.class));
                }
            }
        } else {
            CC.startUserEntryActivity(this);
        }
        // Runs on every branch, so pressing back never returns to the splash screen.
        finish();
    }

    private void preLoad() {
    }
}
