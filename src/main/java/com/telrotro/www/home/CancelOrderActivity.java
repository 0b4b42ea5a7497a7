package com.telrotro.www.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.OrderIdInfo;

/**
 * 取消订单：选择原因、填写备注后发送取消指令，结果交给主页的TCP监听器
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox[] mReasons;
    private EditText mEtMessage;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancel_order);
        initTitleBar();
        setTitleBarTitle(getString(R.string.cancel_order));
        mReasons = new CheckBox[] { (CheckBox) findViewById(R.id.cb_friends),
                (CheckBox) findViewById(R.id.cb_no_show), (CheckBox) findViewById(R.id.cb_no_need) };
        mEtMessage = (EditText) findViewById(R.id.et_message);
    }

    @Override
    public void setListener() {
        findViewById(R.id.rl_friends).setOnClickListener(this);
        findViewById(R.id.rl_no_show).setOnClickListener(this);
        findViewById(R.id.rl_no_need).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_friends:
                checkReason(0);
                break;
            case R.id.rl_no_show:
                checkReason(1);
                break;
            case R.id.rl_no_need:
                checkReason(2);
                break;
            case R.id.btn_submit:
                OrderIdInfo info = new OrderIdInfo();
                info.setTaxiOrderId(getIntent().getIntExtra("INTENT_INFO_KEY", 0));
                // 原因从1起编号，0为未选
                for (int i = 0; i < mReasons.length; i++) {
                    if (mReasons[i].isChecked()) {
                        info.cancelReason = i + 1;
                    }
                }
                info.cancelNote = mEtMessage.getText().toString().trim();
                CC.sendTcpRequest(CC.CANCEL_ORDER_COMMAND, CC.createHttpRequest(info, CC.createPubInfo()),
                        XkyTcpServiceManager.getsTcpListener());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 单选：只勾选点中的一行
     */
    private void checkReason(int index) {
        for (int i = 0; i < mReasons.length; i++) {
            mReasons[i].setChecked(i == index);
        }
    }
}
