/*
 * Lets the signed-in user edit their profile: six photo slots plus text and choice fields, filled
 * from the shared CC.sMyProfileData and sent back as one SetProfileRequest when the title bar's
 * right-hand save button is pressed. If no profile is cached, the screen fetches it first. Each
 * field row opens either a local dialog (sex, emotion state, birthday, photo actions) or another
 * activity started for a result, and onActivityResult writes the returned value into the matching
 * TextView. Photos go from camera or gallery to a crop written to the file named by imageName,
 * then straight to upload, and only the returned URL is kept in the slot's UserImage. The enabled
 * state of the save button is the unsaved-changes flag: every edit turns it on, a successful save
 * turns it off, and the back key asks before discarding while it is on.
 */
package com.telrotro.www.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerViewDialog;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.PictureInfo;
import com.telrotro.www.model.SetProfileRequest;
import com.telrotro.www.model.SetProfileResponse;
import com.telrotro.www.model.UpLoadPictureRequest;
import com.telrotro.www.model.UploadPicResponse;
import com.telrotro.www.model.User;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.DeviceUtil;
import com.telrotro.www.util.L;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.util.RetryDialog;
import com.telrotro.www.widget.TipsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the activities this screen starts. The text-field editors do not use
     * these; they use the id of the TextView to update as their request code, which
     * onActivityResult handles.
     */
    private final static int REQUEST_CITY_CODE = 101;
    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
    private final static int PHOTO_REQUEST_GALLERY = 2;
    private final static int PHOTO_REQUEST_CUT = 3;
    /**
     * Word limit handed to the text editor for short fields; longer fields such as interests,
     * school, company and profile pass 100 directly.
     */
    private final static int DEFAULT_WORD_LIMIT = 30;//默认填写limit字数

    private TextView nickNameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView cityTv;
    private TextView jobTv;
    private TextView heightTv;
    private TextView homeTownTv;
    private TextView interestsTv;
    private TextView schoolTv;
    private TextView companyTv;
    private TextView loveTv;
    private TextView hauntAreaTv;
    private TextView profileTv;
    private TextView wechatTv;

    private static final int UPDATE_FXID = 4;
    /**
     * File name under Constants.External_path shared by the camera output, the crop output and the
     * upload. It is set when a photo source is picked and read again when the crop result arrives.
     */
    private String imageName;
    /**
     * Built on first use and reused, so the same picker instance and listener serve every later
     * tap.
     */
    private TimePickerViewDialog mTimePickerViewDialog;
    /**
     * Slot chosen by the last avatar tap; the delete button, the crop result and the upload
     * callbacks all write into whatever this points at.
     */
    private UserImage mCurrentUserImage;
    /**
     * Six slots in screen order, indices 0 to 2 for the top row and 3 to 5 for the bottom row.
     * onClick, updateView and the saved-state index all depend on this order.
     */
    List<UserImage> mUserImages = new LinkedList<UserImage>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_user_info);
        initTitleBar();
        setTitleBarTitle(getString(R.string.user_edit));
        setRightText("保存");
        setRightTextVisibility(View.VISIBLE);
        // Save starts disabled and is enabled by any edit; onBackPressed treats an enabled button
        // as unsaved changes.
        getTvRight().setEnabled(false);
        getTvRight().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUser();
            }
        });
        initViews();
        updateView();
        // Restores the photo target after the activity was recreated while the camera, gallery or
        // crop screen was in front, so the crop result still finds its file and slot. This must
        // run after initViews, which fills mUserImages, and an index of -1 means no slot had been
        // chosen, so nothing is restored.
        if (savedInstanceState != null && savedInstanceState.getInt("imageIndex", -1) >= 0) {
            imageName = savedInstanceState.getString("imageName");
            mCurrentUserImage = mUserImages.get(savedInstanceState.getInt("imageIndex"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageName", imageName);
        // indexOf yields -1 while no slot has been tapped, which the restore in initView skips.
        outState.putInt("imageIndex", mUserImages.indexOf(mCurrentUserImage));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * Binds the six avatar slots to UserImage entries in a fixed order and hooks up the clickable
     * field rows and their value TextViews.
     */
    private void initViews() {

        // The first slot is twice as large as the others: on a screen 1080 pixels wide itemWidth
        // is 360, so the first avatar is 720 by 720 and the other five are 360 by 360.
        int itemWidth = DeviceUtil.getScreenWidth(this)/3;

        UserImage userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.up_first_avatar);
        ViewGroup.LayoutParams lp = userImage.networkImageView.getLayoutParams();
        lp.height = lp.width = itemWidth*2;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);

        userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.up_second_avatar);
        lp = userImage.networkImageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);


        userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.up_third_avatar);
        lp = userImage.networkImageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);

        userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.down_first_avatar);
        lp = userImage.networkImageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);

        userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.down_second_avatar);
        lp = userImage.networkImageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);

        userImage = new UserImage();
        userImage.networkImageView = (NetworkImageView) findViewById(R.id.down_third_avatar);
        lp = userImage.networkImageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        userImage.networkImageView.setLayoutParams(lp);
        userImage.networkImageView.setOnClickListener(this);
        mUserImages.add(userImage);

        // Whole rows take the clicks; the *_tv views found below only display values.
        findViewById(R.id.nickName).setOnClickListener(this);
        findViewById(R.id.sex).setOnClickListener(this);
        findViewById(R.id.birthday).setOnClickListener(this);
        findViewById(R.id.job).setOnClickListener(this);
        findViewById(R.id.city).setOnClickListener(this);
        findViewById(R.id.height).setOnClickListener(this);
        findViewById(R.id.homeTown).setOnClickListener(this);
        findViewById(R.id.interests).setOnClickListener(this);
        findViewById(R.id.school).setOnClickListener(this);
        findViewById(R.id.company).setOnClickListener(this);
        findViewById(R.id.love).setOnClickListener(this);
        findViewById(R.id.haunt_area).setOnClickListener(this);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);


        nickNameTv = (TextView) findViewById(R.id.nickName_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        jobTv = (TextView) findViewById(R.id.job_tv);
        heightTv = (TextView) findViewById(R.id.height_tv);
        homeTownTv = (TextView) findViewById(R.id.homeTown_tv);
        interestsTv = (TextView) findViewById(R.id.interests_tv);
        schoolTv = (TextView) findViewById(R.id.school_tv);
        loveTv = (TextView) findViewById(R.id.love_tv);
        companyTv = (TextView) findViewById(R.id.company_tv);
        hauntAreaTv = (TextView) findViewById(R.id.haunt_area_tv);
        profileTv = (TextView) findViewById(R.id.profile_tv);
        wechatTv = (TextView) findViewById(R.id.wechat_tv);
    }

    private void updateView() {
        // With no cached profile the screen fetches it and returns. getMyProfile stores the data
        // and calls this method again, which then takes the path below.
        if (CC.sMyProfileData == null || CC.sMyProfileData.user == null) {
            getMyProfile();
            return;
        }
        User user = CC.sMyProfileData.user;
        nickNameTv.setText(user.nickName);
        // Codes 1 and 2 show as 男 and 女; any other value leaves the field blank, which saveUser
        // later rejects as not chosen.
        String sex = (user.sex == 1 ? "男" : user.sex == 2 ? "女" : "");
        sexTv.setText(sex);
        // Shown as yyyy-MM-dd, the same pattern saveUser uses to turn the text back into a time.
        String birthday = DateFormatUtil.getDateByPattern("yyyy-MM-dd", user.birthday);
        birthdayTv.setText(birthday);
        cityTv.setText(user.city);
        jobTv.setText(user.job);
        heightTv.setText(user.height);
        homeTownTv.setText(user.homeTown);
        interestsTv.setText(user.interests);
        schoolTv.setText(user.school);
        companyTv.setText(user.company);
        loveTv.setText(getLoveStateText(user.emotionState));
        hauntAreaTv.setText(user.hauntArea);
        profileTv.setText(user.profile);
        wechatTv.setText(user.wxNumber);

        List<String> pictures = user.photoArray;
        // Server photos fill slots from index 0 in list order, so two URLs fill slots 0 and 1 and
        // leave slots 2 to 5 empty.
        if (pictures != null && !pictures.isEmpty()) {
            for (int i=0; i<user.photoArray.size(); i++) {
                UserImage userImage = mUserImages.get(i);
                userImage.mUrl = user.photoArray.get(i);
                CC.bindNetworkImageView(userImage.networkImageView, userImage.mUrl);
            }
        }
    }

    /**
     * Maps 1 to 4 to their labels and every other code, including 0, to 单身. saveUser maps 单身 back
     * to 0, so an unrecognised code such as 7 is saved as 0.
     */
    private String getLoveStateText(int s) {
        return 1 == s ? "恋爱中" : (2 == s ? "已婚" : (3 == s ? "离异" : (4 == s ? "保密" : "单身")));
    }


    @Override
    public void onBackPressed() {
        // An enabled save button means unsaved edits, so leaving asks first; otherwise RESULT_OK
        // goes back to the caller.
        if (getTvRight().isEnabled()) {
            showBackTipsDialog();
        } else {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        CC.clearCacheDir();
        super.onDestroy();
    }

    /**
     * Checks required data in a fixed order and shows a tip for only the first failure: photos,
     * nickname, sex, birthday, then job. The request is built and sent only when all of them pass.
     */
    private void saveUser() {
        // Counts slots holding an uploaded URL; a slot whose upload has not succeeded has no URL
        // and does not count.
        int i = 0;
        for (UserImage userImage : mUserImages) {
            if (!TextUtils.isEmpty(userImage.mUrl))
                i++;
        }

        if (i < 3) {
            showTipsDialog("请上传3张清晰的个人照片哦~");
        } else if (TextUtils.isEmpty(nickNameTv.getText().toString().trim())) {
            showTipsDialog("请填写昵称");
        } else if (TextUtils.isEmpty(sexTv.getText().toString().trim())) {
            showTipsDialog("请选择性别");
        } else if (TextUtils.isEmpty(birthdayTv.getText().toString().trim())) {
            showTipsDialog("请选择出生日期");
        } else if (TextUtils.isEmpty(jobTv.getText().toString().trim())) {
            showTipsDialog("请填写职业");
        } else {

            // Values are read back from the TextViews, which hold every edit made on this screen.
            SetProfileRequest setProfileRequest = new SetProfileRequest();
            setProfileRequest.nickName = nickNameTv.getText().toString();
            String sex = sexTv.getText().toString().trim();

            // Turns the shown label back into the code used by updateView; any other label becomes
            // 0.
            if ("男".equals(sex)) {
                setProfileRequest.sex = 1;//`sex`: 0，不限；1，男；2，女
            } else if ("女".equals(sex)) {
                setProfileRequest.sex = 2;//`sex`: 0，不限；1，男；2，女
            } else {
                setProfileRequest.sex = 0;
            }

            String birthday = birthdayTv.getText().toString().trim();
            setProfileRequest.birthday = DateFormatUtil.getTimeByPattern("yyyy-MM-dd", birthday);
            setProfileRequest.city = cityTv.getText().toString().trim();
            setProfileRequest.job = jobTv.getText().toString().trim();
            setProfileRequest.height = heightTv.getText().toString().trim();
            setProfileRequest.home_town = homeTownTv.getText().toString().trim();
            setProfileRequest.interests = interestsTv.getText().toString().trim();
            setProfileRequest.school = schoolTv.getText().toString().trim();
            setProfileRequest.company = companyTv.getText().toString().trim();
            // Inverse of getLoveStateText. The labels must match the love dialog's button texts,
            // because mLoveClickListener copies those texts in verbatim.
            String love = loveTv.getText().toString().trim();
            if ("单身".equals(love)) {
                setProfileRequest.emotionState = 0;
            } else if ("恋爱中".equals(love)) {
                setProfileRequest.emotionState = 1;
            } else if ("已婚".equals(love)) {
                setProfileRequest.emotionState = 2;
            } else if ("离异".equals(love)) {
                setProfileRequest.emotionState = 3;
            } else if ("保密".equals(love)) {
                setProfileRequest.emotionState = 4;
            }
            setProfileRequest.hauntArea = hauntAreaTv.getText().toString().trim();
            setProfileRequest.profile = profileTv.getText().toString().trim();
            setProfileRequest.wx_number = wechatTv.getText().toString().trim();

            // Only filled slots are sent, in slot order, so with slots 0 to 3 filled and slot 1
            // deleted the request carries the URLs of slots 0, 2 and 3.
            setProfileRequest.photos = new LinkedList<String>();
            for (UserImage userImage : mUserImages) {
                if (!TextUtils.isEmpty(userImage.mUrl))
                    setProfileRequest.photos.add(userImage.mUrl);
            }

            DefaultHttpRequest defaultHttpRequest = CC.createDefaultUserHttpRequest();
            defaultHttpRequest.setParam(CC.getJsonString(setProfileRequest));
            // The progress dialog is dismissed in both callbacks below.
            LoadingDialogUtil.getInstance().showProgressDialog(context);
            CC.post("https://api.example:8080/user/set_profile", defaultHttpRequest, new HttpCallBack<SetProfileResponse>() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialogUtil.getInstance().dismissProgressDialog();
                    Toast.makeText(UserEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(SetProfileResponse setProfileResponse) {
                    LoadingDialogUtil.getInstance().dismissProgressDialog();
                    if (SetProfileResponse.isResponseCodeSuccess(setProfileResponse)) {
                        Toast.makeText(UserEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        // Replaces the shared profile's user with the server's copy so other code
                        // reading CC.sMyProfileData sees the saved values. Disabling save marks
                        // nothing as unsaved before the screen closes with RESULT_OK.
                        CC.sMyProfileData.user = setProfileResponse.data.user;
                        CC.putUser(setProfileResponse.data.user);
                        getTvRight().setEnabled(false);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // Shows the server's status message when one is present, else a generic
                        // failure text. The screen stays open so the user can press save again.
                        if (setProfileResponse != null && setProfileResponse.status != null && !TextUtils.isEmpty(setProfileResponse.status.message)) {
                            Toast.makeText(UserEditActivity.this.context, setProfileResponse.status.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserEditActivity.this.context, "SetProfileResponse 返回数据失败", Toast.LENGTH_SHORT).show();
                        }
                        L.d("yDemo", "response error: ", "");
                    }
                }
            }, SetProfileResponse.class);
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar ids map to their positions in mUserImages as added in initViews, so
        // down_first_avatar is 3 even though the cases are listed in a different order.
        switch (v.getId()) {
            case R.id.up_first_avatar:
                handleImageClick(0);
                break;
            case R.id.up_second_avatar:
                handleImageClick(1);
                break;
            case R.id.up_third_avatar:
                handleImageClick(2);
                break;
            case R.id.down_third_avatar:
                handleImageClick(5);
                break;
            case R.id.down_second_avatar:
                handleImageClick(4);
                break;
            case R.id.down_first_avatar:
                handleImageClick(3);
                break;
            case R.id.nickName:
                // Titles with a leading * mark the fields saveUser requires.
                handleEditTextClick("*昵称", nickNameTv.getText().toString().trim(), R.id.nickName_tv, DEFAULT_WORD_LIMIT);
                break;
            case R.id.sex://选择男女
                showChooseSexDialog();
                break;
            case R.id.birthday://选择生日
                showChooseBirthdayDialog();
                break;
            case R.id.city://选择城市
                // The chosen city returns through REQUEST_CITY_CODE under the extra key "City".
                Intent intent = new Intent(context, CityActivity.class);
                startActivityForResult(intent, REQUEST_CITY_CODE);
                break;
            case R.id.job:
                handleEditTextClick("*职业", jobTv.getText().toString().trim(), R.id.job_tv, DEFAULT_WORD_LIMIT);
                break;
            case R.id.height:
                handleEditTextClick("身高", heightTv.getText().toString().trim(), R.id.height_tv, DEFAULT_WORD_LIMIT);
                break;
            case R.id.homeTown:
                handleEditTextClick("来自", homeTownTv.getText().toString().trim(), R.id.homeTown_tv, 100);
                break;
            case R.id.interests:
                handleEditTextClick("爱好", interestsTv.getText().toString().trim(), R.id.interests_tv, 100);
                break;
            case R.id.school:
                handleEditTextClick("学校", schoolTv.getText().toString().trim(), R.id.school_tv, 100);
                break;
            case R.id.company:
                handleEditTextClick("公司", companyTv.getText().toString().trim(), R.id.company_tv, 100);
                break;
            case R.id.love://选择恋爱情况
                showChooseLoveDialog();
                break;
            case R.id.haunt_area:
                handleEditTextClick("经常出没", hauntAreaTv.getText().toString().trim(), R.id.haunt_area_tv, DEFAULT_WORD_LIMIT);
                break;
            case R.id.profile:
                handleEditTextClick("简介", profileTv.getText().toString().trim(), R.id.profile_tv, 100);
                break;


            case R.id.wechat:
                handleEditTextClick("微信", wechatTv.getText().toString().trim(), R.id.wechat_tv, DEFAULT_WORD_LIMIT);
                break;
        }
    }

    /**
     * Starts the shared text editor with the current trimmed text and a word limit. reqId is the
     * id of the TextView to update and comes back as requestCode, where onActivityResult finds the
     * view with findViewById(requestCode).
     */
    private void handleEditTextClick(String title, String content, int reqId, int wordLimit) {
        Intent intent = new Intent(UserEditActivity.this, UserCommonInfoEditActivity.class);
        intent.putExtra("INTENT_TITLE_KEY", title);
        intent.putExtra("INTENT_WORD_LIMIT", wordLimit);
        intent.putExtra("INTENT_INFO_CONTENT", content);
        startActivityForResult(intent, reqId);
    }

    /**
     * Records the tapped slot before any dialog opens, because both the photo flow and the delete
     * button act on mCurrentUserImage. An empty slot offers a photo source; a filled one offers
     * deletion.
     */
    private void handleImageClick(int index) {
        mCurrentUserImage = mUserImages.get(index);
        if (TextUtils.isEmpty(mCurrentUserImage.mUrl)) {
            showPhotoDialog();
        } else {
            showChooseToDeleteDialog();
        }
    }

    private void showPhotoDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnTakePic = (Button) view.findViewById(R.id.btn_take_pic);
        Button btnFromGallery = (Button) view.findViewById(R.id.btn_from_gallery);
        Button btnCancelChoose = (Button) view.findViewById(R.id.btn_cancel_choose);

        btnTakePic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick gets its own time-based name, which the crop and upload later reuse.
                imageName = getNowTime() + ".jpeg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this file, so onActivityResult rebuilds the
                // path from imageName instead of reading the result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.External_path, imageName)));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                dialog.cancel();
            }
        });
        btnFromGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageName = getNowTime() + ".jpeg";
                // The gallery returns the chosen image's Uri in the result data; the crop step
                // then writes its output to the imageName file.
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
                dialog.cancel();
            }
        });

        btnCancelChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        initDialog(dialog);
        dialog.show();
    }

    private void showChooseToDeleteDialog() {
        View view = getLayoutInflater().inflate(R.layout.delete_photo_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
        Button btnCancelChoose = (Button) view.findViewById(R.id.btn_cancel_choose);

        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mUrl removes the slot from saveUser's count and photo list. The server
                // only learns of the deletion when the profile is saved.
                mCurrentUserImage.networkImageView.setImageResource(R.color.transparent);
                mCurrentUserImage.mUrl = null;
                mCurrentUserImage.isNeedSave = true;
                getTvRight().setEnabled(true);
                dialog.cancel();
            }
        });

        btnCancelChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        initDialog(dialog);
        dialog.show();
    }

    private void showChooseSexDialog(){
        View view = getLayoutInflater().inflate(R.layout.sex_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnMan = (Button) view.findViewById(R.id.btn_man);
        Button btnWoman = (Button) view.findViewById(R.id.btn_woman);

        // Only the label text set here is read back by saveUser.
        btnMan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.sex_tv)).setText("男");
                findViewById(R.id.sex_tv).setTag(1);
                getTvRight().setEnabled(true);
                dialog.cancel();
            }
        });
        btnWoman.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.sex_tv)).setText("女");
                findViewById(R.id.sex_tv).setTag(2);
                getTvRight().setEnabled(true);
                dialog.cancel();
            }
        });

        initDialog(dialog);
        dialog.show();
    }

    private void showChooseBirthdayDialog() {
        // Allowed years run from 60 to 18 years before the current one, and the picker opens on
        // today's month and day 18 years back. For a current year N the range is N-60 to N-18,
        // starting at N-18.
        if (mTimePickerViewDialog == null) {
            mTimePickerViewDialog = new TimePickerViewDialog(UserEditActivity.this, R.style.prompt_progress_dialog_dimenabled, TimePickerView.Type.YEAR_MONTH_DAY);
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR)-18;
            mTimePickerViewDialog.setRange(calendar.get(Calendar.YEAR)-60, year);
            // Month and day are read before the year is changed, then set again along with the new
            // year.
            int month =  calendar.get(Calendar.MONTH);
            int day =  calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            mTimePickerViewDialog.setTime(new Date(calendar.getTimeInMillis()));
            mTimePickerViewDialog.setCyclic(false);
            mTimePickerViewDialog.setCancelable(true);
            // Picking a date writes the text and marks the screen dirty; since the dialog is built
            // once, this listener lasts for the activity's life.
            mTimePickerViewDialog.setOnTimeSelectListener(new TimePickerViewDialog.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    ((TextView) findViewById(R.id.birthday_tv)).setText(DateFormatUtil.getTime(date));
                    getTvRight().setEnabled(true);
                }
            });
        }
        mTimePickerViewDialog.show();
    }

    /**
     * Built lazily and reused; mLoveClickListener dismisses it after a choice.
     */
    private Dialog mLoveDialog;

    private void showChooseLoveDialog(){
        if (mLoveDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.love_choose_dialog, null);
            mLoveDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            mLoveDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button btnSingle = (Button) view.findViewById(R.id.btn_single);
            Button btnLove = (Button) view.findViewById(R.id.btn_love);
            Button btnMarried = (Button) view.findViewById(R.id.btn_married);
            Button btnDivorce = (Button) view.findViewById(R.id.btn_divorce);
            Button btnSecrecy = (Button) view.findViewById(R.id.btn_secrecy);

            btnSingle.setOnClickListener(mLoveClickListener);
            btnLove.setOnClickListener(mLoveClickListener);
            btnMarried.setOnClickListener(mLoveClickListener);
            btnDivorce.setOnClickListener(mLoveClickListener);
            btnSecrecy.setOnClickListener(mLoveClickListener);

            initDialog(mLoveDialog);
        }
        mLoveDialog.show();
    }

    /**
     * Copies the tapped button's own label into love_tv, so the button texts define the values
     * saveUser can map to emotionState codes.
     */
    private OnClickListener mLoveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String love = ((Button) v).getText().toString().trim();
            ((TextView) findViewById(R.id.love_tv)).setText(love);
            getTvRight().setEnabled(true);
            mLoveDialog.dismiss();
        }
    };

    @Override
    @SuppressLint("SdCardPath")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, including for the text editors and the city
        // picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            case PHOTO_REQUEST_TAKEPHOTO: // 照相
                // The capture was written to the imageName file, so the crop reads and writes that
                // same file; 480 is the side in pixels of the square crop.
                startPhotoZoom(Uri.fromFile(new File(Constants.External_path, imageName)), 480);
                break;

            case PHOTO_REQUEST_GALLERY: // 从相册选取
                // A gallery result without data is dropped and no crop starts.
                if (data != null)
                    startPhotoZoom(data.getData(), 480);
                break;

            case PHOTO_REQUEST_CUT: // 图片裁剪
                // With return-data off, the crop result arrives only as the output file. It is
                // shown at once and uploaded, and the slot's URL changes only if the upload
                // succeeds.
                Bitmap bitmap = BitmapFactory.decodeFile(Constants.External_path + imageName);
                mCurrentUserImage.networkImageView.setImageBitmap(bitmap);
                upLoadPicture(Constants.External_path + imageName);
                break;

            case REQUEST_CITY_CODE:
                if (data != null){
                    String city = data.getStringExtra("City");
                    // The save button turns on only for a new, non-empty city, but the returned
                    // text is shown in either case.
                    if (!TextUtils.isEmpty(city) && !city.equals(cityTv.getText().toString().trim())) {
                        getTvRight().setEnabled(true);
                    }
                    cityTv.setText(city);
                }
                break;
            case R.id.nickName_tv:
            case R.id.job_tv:
            case R.id.height_tv:
            case R.id.homeTown_tv:
            case R.id.interests_tv:
            case R.id.school_tv:
            case R.id.company_tv:
            case R.id.haunt_area_tv:
            case R.id.profile_tv:
            case R.id.wechat_tv:
                // 请求码即为要更新的 TextView 的 id
                if (data != null) {
                    String info = data.getStringExtra("INTENT_INFO_KEY");
                    // An empty result never replaces the current text, and unchanged text leaves
                    // both the view and the dirty flag alone.
                    if (!TextUtils.isEmpty(info) && !info.equals(((TextView) findViewById(requestCode)).getText().toString().trim())) {
                        ((TextView) findViewById(requestCode)).setText(info);
                        getTvRight().setEnabled(true);
                    }
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the cropped file with serviceType 0. On success the first returned URL becomes the
     * current slot's mUrl; on failure the preview is reset to transparent.
     */
    private void upLoadPicture(String path) {
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.serviceType = 0;

        UpLoadPictureRequest upLoadPictureRequest = new UpLoadPictureRequest();
        upLoadPictureRequest.setPub(CC.getJsonString(CC.createPubInfo()));
        upLoadPictureRequest.setParam(CC.getJsonString(pictureInfo));
        upLoadPictureRequest.file = new File(path);
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.post("https://api.example:8080/user/upload_pic", upLoadPictureRequest, new HttpCallBack<UploadPicResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(UserEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
            }

            @Override
            public void onResponse(UploadPicResponse uploadPicResponse) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (UploadPicResponse.isResponseCodeSuccess(uploadPicResponse)) {
                    getTvRight().setEnabled(true);
                    // Only the first URL is used; an empty or missing list leaves the slot's
                    // previous mUrl in place.
                    if (uploadPicResponse.data.pic_urls != null && uploadPicResponse.data.pic_urls.size() > 0) {
                        mCurrentUserImage.isNeedSave = true;
                        mCurrentUserImage.mUrl = uploadPicResponse.data.pic_urls.get(0);
                    }
                    Toast.makeText(UserEditActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
                }
            }
        }, UploadPicResponse.class);
    }

    /**
     * 裁剪图片的代码实现
     */
    @SuppressLint("SdCardPath")
    private void startPhotoZoom(Uri uri, int size) {
        // Asks a crop activity for a square size-by-size JPEG written to the imageName file rather
        // than returned in the result, which is why PHOTO_REQUEST_CUT reads the file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constants.External_path, imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @SuppressLint("SimpleDateFormat")
    private String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Month, day, hour, minute and second come as two digits each, then milliseconds padded to
        // at least two digits. For example, 7 ms gives 07 and 345 ms gives 345, so names can
        // differ in length.
        SimpleDateFormat dateformat = new SimpleDateFormat("MMddHHmmssSS");
        return dateformat.format(date);
    }

    /**
     * Runs only when no profile is cached. Success with data stores it as the shared profile and
     * refills the screen; any other outcome opens a retry dialog.
     */
    private void getMyProfile() {
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get("https://api.example:8080/user/get_my_profile", CC.createDefaultUserHttpRequest(), new HttpCallBack<MyProfileResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                onGetMyProfileError();
            }

            @Override
            public void onResponse(MyProfileResponse myProfileResponse) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (MyProfileResponse.isResponseCodeSuccess(myProfileResponse)) {
                    if (myProfileResponse.data != null) {
                        CC.sMyProfileData = myProfileResponse.data;
                        updateView();
                    } else {
                        onGetMyProfileError();
                    }
                } else {
                    onGetMyProfileError();
                }
            }
        }, MyProfileResponse.class);
    }

    private void onGetMyProfileError() {
        // Each retry tap starts a new request and closes this dialog; a further failure opens a
        // fresh one.
        final RetryDialog retryDialog = new RetryDialog(this);
        retryDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyProfile();
                retryDialog.dismiss();
            }
        });
        retryDialog.show();
    }

    /**
     * Shared window setup for the choice dialogs: full width, height wrapping the content, x at 0
     * and y set to the display height, with the menu animation. A touch outside the window
     * dismisses the dialog.
     */
    private void initDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The positive choice finishes without saving; the negative one only closes the prompt.
     */
    private void showBackTipsDialog() {
        new TipsDialog.Builder(context).theme(R.style.prompt_progress_dialog_dimenabled).title("未保存修改").content("需要保存，请点击右上角保存按钮")
                .negativeText("取消").positiveText("放弃保存返回").onPositive(new TipsDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull TipsDialog dialog) {
                finish();
            }
        }).show();
    }

    /**
     * Shows one validation message with a single confirm button.
     */
    private void showTipsDialog(String message) {
        new TipsDialog.Builder(context).theme(R.style.prompt_progress_dialog_dimenabled).title("温馨提示").content(message)
                .neutralText("确定").show();
    }

    /**
     * One photo slot: its view, the uploaded URL (empty when the slot has no photo) and a flag set
     * whenever the slot's photo is deleted or replaced by a successful upload.
     */
    public static class UserImage {
        public NetworkImageView networkImageView;
        public String mUrl;
        public boolean isNeedSave = false;

    }
}
