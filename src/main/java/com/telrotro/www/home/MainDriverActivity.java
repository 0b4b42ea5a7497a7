/*
 * Driver home screen. It inflates its layout and, in initData, asks whether a newer app version
 * exists. A success reply with hasNewVersion set shows the update description in a dialog whose
 * confirm button opens the given url. Errors, failure codes and replies without a new version show
 * nothing.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.CheckUpdateResponse;
import com.telrotro.www.widget.TipsDialog;

public class MainDriverActivity extends BaseActivity {

    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_driver);

    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        checkUpdate();
    }

    private void checkUpdate(){
        CC.get("https://api.rideapp.example:8080/update", CC.createHttpRequest(null, CC.createPubInfo()), new HttpCallBack<CheckUpdateResponse>() {
            // Network errors are ignored with no toast, so a failed check leaves the screen as it
            // is.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(CheckUpdateResponse checkUpdateResponse) {
                if (CheckUpdateResponse.isResponseCodeSuccess(checkUpdateResponse)) {
                    // A success code alone is not enough: data must be present and hasNewVersion
                    // must be true before the dialog appears.
                    if (checkUpdateResponse.data != null && checkUpdateResponse.data.hasNewVersion) {
                        showTipsDialog(checkUpdateResponse.data.updateDesc, checkUpdateResponse.data.url);
                    }
                }
            }
        }, CheckUpdateResponse.class);
    }

    private void showTipsDialog(String message, final String url){
        new TipsDialog.Builder(this)
                .theme(R.style.prompt_progress_dialog_dimenabled)
                .title("有新版本")
                .content(message)
                .negativeText("取消")
                .positiveText("升级")
                .onPositive(new TipsDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull TipsDialog dialog) {
                        //打开浏览器跳转到下载链接
                        Uri uri = Uri.parse(url);
                        // ACTION_VIEW lets the system choose an app that can open the parsed url.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
