/*
 * Shows the user's profile from the shared CC.sMyProfileData as text fields, sex and relationship
 * labels, and a square photo banner. updateView is the hub. When the shared profile or its user is
 * missing, it calls getMyProfile instead. A successful fetch stores the reply in CC.sMyProfileData
 * and calls updateView again, while any failure opens a retry dialog that repeats the request. The
 * title bar's right text opens UserEditActivity with request code 1, and a RESULT_OK reply from it
 * redraws the page from the shared profile.
 */
package com.telrotro.www.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.User;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.DeviceUtil;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.util.RetryDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserActivity extends BaseActivity{

    /**
     * Photo views kept across refreshes so updateImageViews can rebind them by index instead of
     * recreating them; every entry is a NetworkImageView because only updateImageViews adds to it,
     * which the cast there relies on.
     */
    List<ImageView> imageViews = new LinkedList<>();
    BGABanner banner;
    ViewGroup    bannerContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the activity finishes; the caller always
        // sees RESULT_OK, whatever happened here.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_user_info);
        initTitleBar();
        setTitleBarTitle(getString(R.string.user_info));
        setRightText("编辑");
        setRightTextVisibility(View.VISIBLE);
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CC.startActivityForResult(UserActivity.this, UserEditActivity.class, 1);
            }
        });
        // Replaced by a freshly inflated banner each time updateView shows a profile.
        banner = (BGABanner) findViewById(R.id.banner_splash_pager);
        bannerContainer = (ViewGroup) findViewById(R.id.banner_container);

        updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the edit screen launched from the title bar; a cancelled result or any
        // other code leaves the page as it is.
        if(resultCode==Activity.RESULT_OK&&requestCode==1){
            updateView();
        }
    }

    private void updateView() {
        if (null != CC.sMyProfileData && null != CC.sMyProfileData.user) {
            User user = CC.sMyProfileData.user;
            ((TextView) findViewById(R.id.nickName_tv)).setText(user.nickName);
            ((TextView) findViewById(R.id.sex_tv)).setText(user.sex == 1 ? "男" : user.sex == 2 ? "女" : "");
            String st = DateFormatUtil.getDateByPattern("yyyy-MM-dd",
                    user.birthday);
            ((TextView) findViewById(R.id.birthday_tv)).setText(st);
            ((TextView) findViewById(R.id.city_tv)).setText(user.city);
            ((TextView) findViewById(R.id.job_tv)).setText(user.job);
            ((TextView) findViewById(R.id.height_tv)).setText(user.height);
            ((TextView) findViewById(R.id.homeTown_tv)).setText(user.homeTown);
            ((TextView) findViewById(R.id.interests_tv))
                    .setText(user.interests);
            ((TextView) findViewById(R.id.school_tv)).setText(user.school);
            ((TextView) findViewById(R.id.company_tv)).setText(user.company);
            ((TextView) findViewById(R.id.love_tv)).setText(getLoveStateText(user.emotionState));
            ((TextView) findViewById(R.id.haunt_area_tv))
                    .setText(user.hauntArea);
            ((TextView) findViewById(R.id.profile_tv)).setText(user.profile);
            ((TextView) findViewById(R.id.wechat_tv)).setText(user.wxNumber);
            // The container is emptied and the banner layout inflated again on every refresh;
            // View.inflate with a root attaches the layout and returns the container, so the new
            // banner is found inside it.
            bannerContainer.removeAllViews();
            banner=(BGABanner) View.inflate(this, R.layout.banner_item,bannerContainer).findViewById(R.id.banner_splash_pager);
            // The banner is made square at full screen width, e.g. a width of 1080 gives 1080 x
            // 1080.
            int width = DeviceUtil.getScreenWidth(this);
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            layoutParams.width=width;
            layoutParams.height=width;
            banner.setLayoutParams(layoutParams);
            // The cached views are refreshed first so setViews receives the current photo list.
            updateImageViews();
            banner.setViews(imageViews);
        } else {
            // Fetch the profile; on success this method runs again and takes the display branch.
            getMyProfile();
        }
    }

    /**
     * Codes 1 to 4 map to their own labels; any other value, including 0, falls through to the
     * last label.
     */
    private String getLoveStateText(int emotionState) {
        return 1 == emotionState ? "恋爱中" : 2 == emotionState ? "已婚"
                : 3 == emotionState ? "离异"
                : 4 == emotionState ? "保密" : "单身";
    }

    /**
     * Reuses views by position, e.g. with 3 cached views and 5 photos it rebinds 3 and creates 2;
     * with 5 views and 2 photos it rebinds 2 and the loop below trims the list to 2. A null photo
     * list leaves the cached views untouched.
     */
    private void updateImageViews(){
        List<String> photoArray = CC.sMyProfileData.user.photoArray;
        if(photoArray!=null) {
            for (int i=0;i<photoArray.size();i++) {
                int size = imageViews.size();
                if(i<size){
                    CC.bindNetworkImageView((NetworkImageView) imageViews.get(i),photoArray.get(i));
                }else{
                    NetworkImageView networkImageView = new NetworkImageView(context);
                    networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    CC.bindNetworkImageView(networkImageView, photoArray.get(i));
                    imageViews.add(networkImageView);
                }
            }
            // Drops surplus views from the end until the list has one view per photo.
            while(imageViews.size()>photoArray.size()){
                imageViews.remove(imageViews.size()-1);
            }
        }
    }


    /**
     * Builds a new view for every photo on each call, with no reuse and no scale type set.
     */
    private List<ImageView> getViews(){
        List<ImageView> views= new ArrayList<>();
        for (String view_image: CC.sMyProfileData.user.photoArray) {
            NetworkImageView networkImageView = new NetworkImageView(context);
            CC.bindNetworkImageView(networkImageView, view_image);
            views.add(networkImageView);
        }
        return views;
    }

    private void getMyProfile() {
        // Both callbacks dismiss this dialog before doing anything else, so it closes whatever the
        // outcome.
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get("https://api.app.example:8080/user/get_my_profile",
                CC.createDefaultUserHttpRequest(),
                new HttpCallBack<MyProfileResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialogUtil.getInstance().dismissProgressDialog();
                        onGetMyProfileError();
                    }

                    @Override
                    public void onResponse(MyProfileResponse myProfileResponse) {
                        LoadingDialogUtil.getInstance().dismissProgressDialog();
                        // A failing code, a missing data block or a missing user each lead to the
                        // retry dialog.
                        if (MyProfileResponse.isResponseCodeSuccess(myProfileResponse)) {
                            if (myProfileResponse.data == null
                                    || myProfileResponse.data.user == null) {
                                onGetMyProfileError();
                            } else {
                                // Stored before updateView runs so that it finds the user and
                                // draws it, instead of fetching again.
                                CC.sMyProfileData = myProfileResponse.data;
                                CC.putUser(myProfileResponse.data.user);
                                updateView();
                            }
                        } else {
                            onGetMyProfileError();
                        }
                    }
                }, MyProfileResponse.class);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // 创建应用目录
        File leyundache = new File(Constants.External_path);
        // The directory and any missing parents are created only when the path does not already
        // exist.
        if (!leyundache.exists()) {
            leyundache.mkdirs();
        }
    }

    private void onGetMyProfileError() {
        // A new dialog is built for each failure; its click sends the request again and then
        // closes, and a further failure opens another dialog.
        final RetryDialog retryDialog = new RetryDialog(this);
        retryDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyProfile();
                retryDialog.dismiss();
            }
        });
        retryDialog.show();
    }
}
