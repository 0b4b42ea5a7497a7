/*
 * Shows the detail of one past trip. The order id arrives as an int extra and is sent in a request
 * as soon as the layout is inflated. The reply fills in the time, both nicknames, both photos and
 * the rating. A progress dialog covers the wait, and every reply or error path dismisses it.
 * setListener uses needHelpBtn, so initView must run before it; the help button passes the same
 * orderId on to HelpComplainActivity.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.OrderDetailResponse;
import com.telrotro.www.model.OrderIdInfo;
import com.telrotro.www.model.TaxiOrder;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.NetworkCircleImageView;

/**
 * 历史订单-详情
 */
public class HistoryTripDetailActivity extends BaseActivity implements View.OnClickListener {

    private NetworkCircleImageView driverPicture;
    private NetworkCircleImageView userPicture;
    private TextView user;
    private TextView driver;
    private TextView orderTime;
    private RatingBar mRatingBar;
    private Button needHelpBtn;

    /**
     * Order being viewed. It is -1 when the launching intent carried no INTENT_INFO_KEY extra, and
     * that -1 then goes unchanged into the request and onward to the help screen.
     */
    private int orderId;

    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_histroy_trip_detail);
        initTitleBar();
        setTitleBarTitle(getString(R.string.detail));

        mRatingBar = (RatingBar) findViewById(R.id.ratingbarId);
        orderTime = (TextView) findViewById(R.id.order_time);
        driverPicture = (NetworkCircleImageView) findViewById(R.id.driver_picture);
        userPicture = (NetworkCircleImageView) findViewById(R.id.user_picture);
        user = (TextView) findViewById(R.id.user);
        driver = (TextView) findViewById(R.id.driver);
        needHelpBtn = (Button) findViewById(R.id.need_help_btn);

        orderId = getIntent().getIntExtra("INTENT_INFO_KEY", -1);
        getData(orderId);
    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {
        needHelpBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    private void getData(int orderId) {
        // Shown before the request is built. Every branch of the callback below dismisses it, so
        // any new branch must dismiss it as well or the dialog stays up.
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        OrderIdInfo orderInfo = new OrderIdInfo();
        orderInfo.setTaxiOrderId(orderId);
        CC.get("https://api.rideapp.example:8080/taxi_order/get_history_taxi_order_detail", CC.createHttpRequest(orderInfo, CC.createPubInfo()), new HttpCallBack<OrderDetailResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(HistoryTripDetailActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void onResponse(OrderDetailResponse orderDetailResponse) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();

                // The same error toast covers a failed response code and a success that carries no
                // data. Only a success with data reaches updateView.
                if (OrderDetailResponse.isResponseCodeSuccess(orderDetailResponse)) {
                    if (orderDetailResponse.data != null) {
                        updateView(orderDetailResponse);
                    }else {
                        Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, OrderDetailResponse.class);
    }

    private void updateView(OrderDetailResponse orderDetailResponse){
        TaxiOrder history_taxi_order = orderDetailResponse.data.history_taxi_order;
        // With no history_taxi_order in the data, nothing happens: the layout keeps its default
        // texts and no toast is shown.
        if (history_taxi_order != null) {
            orderTime.setText(DateFormatUtil.getDateByPattern("MM月dd日 HH:mm", history_taxi_order.publish_time));
            user.setText(history_taxi_order.myNickName);
            driver.setText(history_taxi_order.nickName);
            // The rating bar takes star exactly as given; nothing is rounded or range-checked
            // here.
            mRatingBar.setRating(history_taxi_order.star);

            CC.bindNetworkCircleImageView(driverPicture,  history_taxi_order.photo);
            CC.bindNetworkCircleImageView(userPicture, history_taxi_order.myPhoto);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.need_help_btn:
                Intent intent = new Intent(context, HelpComplainActivity.class);
                // Uses the same extra key, so the help screen can read the order id the way this
                // screen did.
                intent.putExtra("INTENT_INFO_KEY", orderId);
                CC.startActivity(this, intent);
                break;
        }
    }
}
