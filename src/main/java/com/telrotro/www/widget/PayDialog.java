/*
 * A payment-method dialog shown at the end of a trip, filled in from the trip data passed to its
 * constructor. It inflates its layout in onCreate, shows the price and the driver and car details,
 * and keeps the three checkboxes (coupon, WeChat, Alipay) mutually exclusive through row clicks.
 * On confirm it shows a progress dialog, locks the button and sends a pay command over TCP to the
 * host MainActivity's listener. The response path must call setConfirmButtonClickable to unlock
 * the button and dismiss the progress dialog.
 */
package com.telrotro.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.home.MainActivity;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.EndTripResponse;
import com.telrotro.www.model.PayInfo;
import com.telrotro.www.model.PubInfo;
import com.telrotro.www.util.LoadingDialogUtil;

public class PayDialog extends Dialog {

    /**
     * Trip result that supplies the price, the order id, the optional coupon and the driver. Only
     * the data constructor or setParams sets it.
     */
    EndTripResponse.Data mData;
    NetworkCircleImageView headerPicture;
    TextView lastTimeTv, driverInfo, tvAgeJob, carInfo, costTv;
    Button helpButton, confirmButton;

    private RelativeLayout rlCoupon;
    private RelativeLayout rlWechat;
    private RelativeLayout rlAlipay;
    CheckBox cbCoupon, cbWechat, cbAlipay;
    /**
     * Channel strings written into PayInfo; which one is sent depends on the checked box.
     */
    private static final String wx_channel = "wx";
    private static final String alipay_channel = "alipay";
    private static final String coupon_channel = "coupon";

    private LayoutInflater mInflater;
    Context mContext;

    public PayDialog(Context context) {
        super(context);
    }

    protected PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The only constructor that stores the context and the data. Confirm casts mContext to
     * MainActivity, so this dialog must be created from that activity. Title removal has to happen
     * here, before the content view is set in onCreate.
     */
    public PayDialog(Context context, EndTripResponse.Data data) {
        super(context);
        this.mContext = context;
        setParams(data);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Stores the data for updateView, which reads it when onCreate runs. Calling this after
     * onCreate does not refresh the views.
     */
    public void setParams(EndTripResponse.Data data) {
        mData = data;
        mInflater = getLayoutInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up after this inflate, so the layout must contain every id used
        // below or those lookups return null.
        setContentView(R.layout.pay_layout);
        lastTimeTv = (TextView) findViewById(R.id.last_time_tv);
        driverInfo = (TextView) findViewById(R.id.driver_info);
        tvAgeJob = (TextView) findViewById(R.id.tv_age_job);
        carInfo = (TextView) findViewById(R.id.car_info);
        costTv = (TextView) findViewById(R.id.cost_tv);
        helpButton = (Button) findViewById(R.id.help_button);
        rlCoupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wexin);
        rlAlipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rlCoupon.setOnClickListener(payCheckOnClickListener);
        rlWechat.setOnClickListener(payCheckOnClickListener);
        rlAlipay.setOnClickListener(payCheckOnClickListener);

        cbCoupon = (CheckBox) findViewById(R.id.cb_coupon);
        cbWechat = (CheckBox) findViewById(R.id.cb_wexin);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        // Builds the pay request from the current selection and sends it. The button stays
        // unclickable until setConfirmButtonClickable(true) is called, which stops repeated
        // payments.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogUtil.getInstance().showProgressDialog(mContext);
                confirmButton.setClickable(false);
                PayInfo payInfo = new PayInfo();
                payInfo.setAmount(mData.taxiOrder.price);
                // Coupon takes priority, then WeChat, then Alipay. The row listener checks only
                // one box at a time, so normally one branch applies. If none is checked, no
                // channel is set.
                if (cbCoupon.isChecked()) {
                    payInfo.setChannel(coupon_channel);
                } else if (cbWechat.isChecked()) {
                    payInfo.setChannel(wx_channel);
                } else if (cbAlipay.isChecked()) {
                    payInfo.setChannel(alipay_channel);
                }
                payInfo.setTaxiOrderId(mData.taxiOrder.id);
                // Always sends 0 here, so no balance use is requested.
                payInfo.setUse_balance(0);
                DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
                // PayInfo and PubInfo are each serialized to JSON strings and carried as the
                // request's param and pub fields.
                defaultHttpRequest.setParam(new Gson().toJson(payInfo));
                PubInfo pubInfo = CC.createPubInfo();
                defaultHttpRequest.setPub(new Gson().toJson(pubInfo));
                // Works only when mContext is MainActivity, whose mTcpListener receives the pay
                // reply.
                CC.sendTcpRequest(CC.PAY_COMMAND, defaultHttpRequest, ((MainActivity) mContext).mTcpListener);
            }
        });
        headerPicture = (NetworkCircleImageView) findViewById(R.id.sd_expert_picture);
        updateView();
    }

    /**
     * Counterpart of the confirm click. It restores the button, or does nothing to it if onCreate
     * has not run yet, and always dismisses the shared progress dialog.
     */
    public void setConfirmButtonClickable(boolean clickable) {
        if (confirmButton != null) {
            confirmButton.setClickable(clickable);
        }
        LoadingDialogUtil.getInstance().dismissProgressDialog();

    }

    /**
     * Fills the views from mData and does nothing when it is null. It also picks the default
     * channel when no coupon exists.
     */
    private void updateView() {
        if (null != mData) {
            costTv.setText(String.valueOf(mData.taxiOrder.price));
            // With no coupon, the coupon row is hidden and WeChat is preselected. When a coupon
            // exists, the checked state comes from the layout's defaults.
            if (null == mData.coupon) {
                cbCoupon.setChecked(false);
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
                rlCoupon.setVisibility(View.GONE);
            }
            if (null != mData.driver) {
                driverInfo.setText(mData.driver.nickName);
                tvAgeJob.setText(mData.driver.age + mData.driver.job);
                String brand = "";
                String carSeries = "";
                // Brand and series stay blank when there is no car type detail. The plate, brand
                // and series are joined with no separator, for example plate, brand and series run
                // straight together.
                if (mData.driver.carTypeDetail != null) {
                    brand = mData.driver.carTypeDetail.brand;
                    carSeries = mData.driver.carTypeDetail.carSeries;
                }
                carInfo.setText(mData.driver.carNumber + brand + carSeries);
                CC.bindNetworkCircleImageView(headerPicture, mData.driver.headPortrait);
            }

        }
    }

    /**
     * Shared by the three rows. Clicking a row checks its box and clears the other two, so at most
     * one channel is selected.
     */
    private View.OnClickListener payCheckOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_coupon:
                    cbCoupon.setChecked(true);
                    cbWechat.setChecked(false);
                    cbAlipay.setChecked(false);
                    break;
                case R.id.rl_wexin:
                    cbCoupon.setChecked(false);
                    cbWechat.setChecked(true);
                    cbAlipay.setChecked(false);
                    break;
                case R.id.rl_alipay:
                    cbCoupon.setChecked(false);
                    cbWechat.setChecked(false);
                    cbAlipay.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    };
}
