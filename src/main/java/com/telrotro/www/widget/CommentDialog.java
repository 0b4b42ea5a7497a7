/*
 * A dialog for rating the driver of an order: it shows driver and car details from an
 * EndTripResponse.Data and submits a star rating with optional text. onCreate inflates the layout,
 * binds the views, then copies mData into them. The confirm button builds a CommentInfo and sends
 * it through CC.get while LoadingDialogUtil shows a spinner, closing the dialog only on a success
 * code. Only the constructor that takes the data sets mContext and mData.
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
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.CommentInfo;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.DefaultHttpResponse;
import com.telrotro.www.model.EndTripResponse;
import com.telrotro.www.util.LoadingDialogUtil;

public class CommentDialog extends Dialog {


    Context mContext;

    private RatingBar mRatingBar;
    private TextView last_time_tv;
    private TextView driver_info;
    private TextView tv_age_job;
    private TextView car_info;
    private EditText et_comment;
    private LayoutInflater mInflater;
    Button confirm_button;

    NetworkCircleImageView sd_expert_picture;

    EndTripResponse.Data mData;

    public CommentDialog(Context context) {
        super(context);
    }

    protected CommentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * requestWindowFeature must run before setContentView, which happens later in onCreate when
     * the dialog is first shown.
     */
    public CommentDialog(Context context, EndTripResponse.Data data) {
        super(context);
        mContext = context;
        setParams(data);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        initView();
        updateView();
    }

    /**
     * Views are filled only in onCreate, so calling this after the dialog was first shown does not
     * update them.
     */
    public void setParams(EndTripResponse.Data data) {
        mData = data;

        mInflater = this.getLayoutInflater();
    }

    /**
     * Back does nothing and outside touches do not cancel, so within this class the dialog closes
     * only through the dismiss after a successful submit.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {
        mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
        last_time_tv = (TextView) findViewById(R.id.last_time_tv);
        driver_info = (TextView) findViewById(R.id.driver_info);
        tv_age_job = (TextView) findViewById(R.id.tv_age_job);
        car_info = (TextView) findViewById(R.id.car_info);
        et_comment = (EditText) findViewById(R.id.et_comment);
        confirm_button = (Button) findViewById(R.id.confirm_button);
        sd_expert_picture = (NetworkCircleImageView) findViewById(R.id.sd_expert_picture);


        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float starNum = mRatingBar.getRating();

                // A rating under one star is refused with a toast, and nothing is sent.
                if(starNum < 1){

                    Toast.makeText(getContext(), "请打分", Toast.LENGTH_SHORT).show();
                }else {

                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.setTaxiOrderId(mData.taxiOrder.id);
                    commentInfo.setContent(et_comment.getText().toString().trim());
                    // The rating is truncated, so 3.5 stars are sent as 3.
                    commentInfo.setStar((int) starNum);

                    DefaultHttpRequest request = CC.createHttpRequest(commentInfo, CC.createPubInfo());
                    // The spinner is shown before the request and hidden in both callbacks.
                    LoadingDialogUtil.getInstance().showProgressDialog(mContext);
                    CC.get("https://api.carhail.example:8080/comment/commit_comment", request, new HttpCallBack<DefaultHttpResponse>() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(), "评价失败", Toast.LENGTH_SHORT).show();
                            LoadingDialogUtil.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(DefaultHttpResponse response) {
                            LoadingDialogUtil.getInstance().dismissProgressDialog();
                            // On a non-success code the spinner is hidden but the dialog stays
                            // open with no message, and the confirm button can be pressed again.
                            if (DefaultHttpResponse.isResponseCodeSuccess(response)) {
                                Toast.makeText(getContext(), "评价成功", Toast.LENGTH_SHORT).show();
                                dismiss();
                            }

                        }
                    }, DefaultHttpResponse.class);

                }


            }
        });

    }

    private void updateView() {

        // Without data or a driver, the views keep their layout defaults.
        if (mData != null && mData.driver != null) {
            driver_info.setText(mData.driver.nickName);
            tv_age_job.setText(mData.driver.age + mData.driver.job);

            // Brand and series stay empty when the car type detail is missing, so only carNumber
            // shows.
            String brand = "";
            String carSeries = "";

            if (mData.driver.carTypeDetail != null) {
                brand = mData.driver.carTypeDetail.brand;
                carSeries = mData.driver.carTypeDetail.carSeries;
            }

            // The three parts are joined with no separator.
            car_info.setText(mData.driver.carNumber + brand + carSeries);

            CC.bindNetworkCircleImageView(sd_expert_picture, mData.driver.headPortrait);
        }
    }

}
