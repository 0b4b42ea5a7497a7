package com.telrotro.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.InviteCodeResponse;
import com.telrotro.www.net.HttpConstants;
import com.telrotro.www.util.LoadingDialogUtil;

/**
 * 我的邀请码：显示邀请码和剩余可用次数，通过系统分享发给QQ/微信好友
 */
public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCodeValue;
    private TextView tvAvaliableNum;
    private String codeValue;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_invite_code);
        initTitleBar();
        setTitleBarTitle(getString(R.string.my_invite_code));
        tvCodeValue = (TextView) findViewById(R.id.tv_code_value);
        tvAvaliableNum = (TextView) findViewById(R.id.tv_avaliable_num);
    }

    @Override
    public void setListener() {
        findViewById(R.id.btn_qq_invite).setOnClickListener(this);
        findViewById(R.id.btn_wechat_invite).setOnClickListener(this);
    }

    @Override
    public void initData() {
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get(HttpConstants.GET_INVITATION_CODE, CC.createDefaultUserHttpRequest(), new HttpCallBack<InviteCodeResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(InviteCodeResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (InviteCodeResponse.isResponseCodeSuccess(response) && response.data != null
                        && response.data.invitation_code != null) {
                    codeValue = response.data.invitation_code.codeValue;
                    tvCodeValue.setText(codeValue);
                    tvAvaliableNum.setText(getString(R.string.invite_code_avaliable_num, response.data.invitation_code.avaliableNum));
                } else {
                    Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, InviteCodeResponse.class);
    }

    @Override
    public void onClick(View v) {
        if (codeValue == null) {
            return;
        }
        boolean qq = v.getId() == R.id.btn_qq_invite;
        String title = getString(qq ? R.string.share_qq_title : R.string.share_wechat_title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, getString(qq ? R.string.share_qq_content : R.string.share_wechat_content, codeValue));
        startActivity(Intent.createChooser(intent, title));
    }
}
