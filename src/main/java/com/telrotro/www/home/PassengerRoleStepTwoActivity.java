/*
 * Collects three personal photos for the passenger role and submits them with the profile request
 * handed over by the previous screen. Each of the three slots is a UserHeaderImage. Tapping an
 * empty slot offers camera or gallery. The chosen picture is then cropped to a 480-pixel square in
 * the file named by imageName, shown in the slot and uploaded, and the URL the server returns is
 * stored in that slot. mCurrentUserImage and imageName carry the target slot and file across the
 * external activity round trips, so both are kept in the saved instance state. The next button
 * posts the profile with role 2 only once every slot holds a URL.
 */
package com.telrotro.www.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.PictureInfo;
import com.telrotro.www.model.SetProfileRequest;
import com.telrotro.www.model.UpLoadPictureRequest;
import com.telrotro.www.model.UploadPicResponse;
import com.telrotro.www.model.User;
import com.telrotro.www.util.L;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.TipsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PassengerRoleStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private Button btnNext;
    /**
     * Slot currently being filled or cleared. handleImageClick sets it, and the dialogs,
     * onActivityResult and the upload callbacks read it after the external activities return.
     */
    private UserHeaderImage mCurrentUserImage;

    /**
     * Order matters: indexes 0, 1 and 2 match the first, second and third avatar views, and both
     * handleImageClick and the saved "imageIndex" rely on that order.
     */
    List<UserHeaderImage> mUserImages = new LinkedList<>();
    /**
     * Taken from the launching intent in initData; saveUser writes photos and role into this same
     * object before posting it.
     */
    private SetProfileRequest setProfileRequest;

    /**
     * One photo slot: the view that shows the picture and the server URL from a successful upload.
     * A null or empty mUrl means the slot has no uploaded photo yet.
     */
    public static class UserHeaderImage {
        public NetworkImageView networkImageView;
        public String mUrl;

        /**
         * Set to true both after a successful upload and after a delete.
         */
        public boolean isNeedSave = false;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_passenger_role_step_two);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        btnNext = (Button) findViewById(R.id.btn_next);

        UserHeaderImage userHeaderImage1 = new UserHeaderImage();
        userHeaderImage1.networkImageView = (NetworkImageView) findViewById(R.id.up_first_avatar);
        userHeaderImage1.networkImageView.setOnClickListener(this);
        mUserImages.add(userHeaderImage1);

        UserHeaderImage userHeaderImage2 = new UserHeaderImage();
        userHeaderImage2.networkImageView = (NetworkImageView) findViewById(R.id.up_second_avatar);
        userHeaderImage2.networkImageView.setOnClickListener(this);
        mUserImages.add(userHeaderImage2);

        UserHeaderImage userHeaderImage3 = new UserHeaderImage();
        userHeaderImage3.networkImageView = (NetworkImageView) findViewById(R.id.up_third_avatar);
        userHeaderImage3.networkImageView.setOnClickListener(this);
        mUserImages.add(userHeaderImage3);

        // Restores the pending slot and file name when the activity is recreated, for example
        // while the camera or crop screen was open, so the later result lands in the right slot.
        // An index of -1 means no slot was chosen, and nothing is restored.
        if (savedInstanceState != null && savedInstanceState.getInt("imageIndex", -1) >= 0) {
            imageName = savedInstanceState.getString("imageName");
            mCurrentUserImage = mUserImages.get(savedInstanceState.getInt("imageIndex"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageName", imageName);
        // indexOf yields -1 when no slot has been picked yet, which initView treats as nothing to
        // restore.
        outState.putInt("imageIndex", mUserImages.indexOf(mCurrentUserImage));
    }

    @Override
    public void setListener() {
        mBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setProfileRequest = getIntent().getParcelableExtra("SetProfileRequest");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;

            case R.id.btn_next:
                // Saving requires all three slots to hold an uploaded URL; otherwise the user only
                // sees a tip.
                if (checkCanSaveUser()) {
                    saveUser();
                } else {
                    showTipsDialog("请上传3张清晰的个人照片哦~");
                }
                break;

            case R.id.up_first_avatar:
                handleImageClick(0);
                break;

            case R.id.up_second_avatar:
                handleImageClick(1);
                break;

            case R.id.up_third_avatar:
                handleImageClick(2);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        CC.clearCacheDir();
        super.onDestroy();
    }

    private void saveUser() {
        // A fresh list on every call, so a retry after a failed save does not append the URLs
        // twice. Role 2 is the same value SelectRoleActivity sends for the passenger choice.
        setProfileRequest.photos = new LinkedList<>();
        setProfileRequest.role = 2;
        for (UserHeaderImage userHeaderImage : mUserImages) {
            // Empty slots are skipped, though checkCanSaveUser has already required all three to
            // be filled.
            if (!TextUtils.isEmpty(userHeaderImage.mUrl)) {
                setProfileRequest.photos.add(userHeaderImage.mUrl);
            }
        }
        DefaultHttpRequest request = CC.createDefaultUserHttpRequest();
        request.setParam(CC.getJsonString(setProfileRequest));
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.post("https://api.carpool.example:8080/user/set_profile", request, new HttpCallBack<MyProfileResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(PassengerRoleStepTwoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyProfileResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                // On success the returned profile becomes the shared profile data. The user and
                // the existing uid and token are written back, the main screen opens, and
                // RESULT_OK tells the caller that the profile step is done.
                if (MyProfileResponse.isResponseCodeSuccess(response)) {
                    CC.sMyProfileData = response.data;
                    if (CC.sMyProfileData != null) {
                        User user = CC.sMyProfileData.user;
                        if (user != null) {
                            CC.putUid(CC.getUid(), CC.getUAT());
                            CC.putUser(user);
                        }
                    }
                    CC.startMainActivity(PassengerRoleStepTwoActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Prefers the server's own message and falls back to a generic one when the
                    // response, its status or its message is missing.
                    if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                        Toast.makeText(context, response.status.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                    }
                    L.d("yDemo", "response error: ", "");
                }
            }
        }, MyProfileResponse.class);
    }

    /**
     * Stops at the first empty slot. For example, with URLs in slots 0 and 2 but not 1, the loop
     * breaks at slot 1 and returns false.
     */
    private boolean checkCanSaveUser() {
        boolean isUP = true;
        for (UserHeaderImage userHeaderImage : mUserImages) {
            if (TextUtils.isEmpty(userHeaderImage.mUrl)) {
                isUP = false;
                break;
            }
        }
        return isUP;
    }

    /**
     * The slot becomes current before either dialog opens, so the dialog buttons and the later
     * activity results know their target. A filled slot offers deletion; an empty one offers a new
     * picture.
     */
    private void handleImageClick(int index) {
        mCurrentUserImage = mUserImages.get(index);
        if (TextUtils.isEmpty(mCurrentUserImage.mUrl)) {
            showPhotoDialog();
        } else {
            showChooseToDeleteDialog();
        }
    }


    /**
     * File name shared by the camera output, the crop output, the decode and the upload; it must
     * stay unchanged across the whole round trip.
     */
    private String imageName;

    @SuppressLint("SimpleDateFormat")
    private String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Month, day, hour, minute and second, two digits each, followed by milliseconds padded to
        // at least two digits. That gives names of 12 or 13 characters before ".jpeg", and a new
        // one for every pick.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date);
    }

    private void showPhotoDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnTakePic = (Button) view.findViewById(R.id.btn_take_pic);
        Button btnFromGallery = (Button) view.findViewById(R.id.btn_from_gallery);
        Button btnCancelChoose = (Button) view.findViewById(R.id.btn_cancel_choose);
        btnTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes the full-size photo into this file, and the crop step later
                // reads it from the same path.
                imageName = getNowTime() + ".jpeg";
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Constants.External_path, imageName)));
                startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
                dialog.cancel();
            }
        });
        btnFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery picks do not write this file; the name only sets where the crop will
                // write its output.
                imageName = getNowTime() + ".jpeg";
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                dialog.cancel();

            }
        });

        btnCancelChoose.setOnClickListener(new View.OnClickListener() {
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
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the slot locally only, with no server call. The empty mUrl blocks saving
                // until the slot is filled again, and the next tap opens the chooser.
                mCurrentUserImage.networkImageView.setImageResource(R.color.transparent);
                mCurrentUserImage.mUrl = null;
                mCurrentUserImage.isNeedSave = true;
                dialog.cancel();
            }
        });

        btnCancelChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        initDialog(dialog);
        dialog.show();
    }

    /**
     * Shows the dialog as a full-width bottom sheet. Setting y to the display height pushes it to
     * the bottom edge, and touching outside cancels it.
     */
    private void initDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Request codes used to route results in onActivityResult: camera and gallery both lead to the
     * crop, and the crop leads to the upload.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    @SuppressLint("SdCardPath")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so the slot keeps whatever it showed before.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                    // The photo is cropped from the very file the camera just wrote.
                    startPhotoZoom(Uri.fromFile(new File(Constants.External_path, imageName)), 480);
                    break;

                case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                    // 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
                    if (intent != null) {
                        startPhotoZoom(intent.getData(), 480);
                    }
                    break;

                case PHOTO_REQUEST_CUT:// 返回的结果
                    // The cropped file is shown at once, before the server confirms; a failed
                    // upload resets the view to transparent.
                    Bitmap bitmap = BitmapFactory.decodeFile(Constants.External_path + imageName);
                    mCurrentUserImage.networkImageView.setImageBitmap(bitmap);
                    upLoadPicture(Constants.External_path + imageName);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @SuppressLint("SdCardPath")
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);// 是否返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Constants.External_path, imageName)));// 输出文件路径
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 设置格式
        intent.putExtra("noFaceDetection", true);// 去除人脸识别
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Uploads the cropped file with service type 0 under a progress dialog that both callbacks
     * dismiss. On success, only the first URL returned is stored in the current slot. On failure
     * the image is reset while mUrl keeps its previous value.
     */
    private void upLoadPicture(String filePath) {
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.serviceType = 0;
        UpLoadPictureRequest upLoadPictureRequest = new UpLoadPictureRequest();
        upLoadPictureRequest.setPub(CC.getJsonString(CC.createPubInfo()));
        upLoadPictureRequest.setParam(CC.getJsonString(pictureInfo));
        upLoadPictureRequest.file = new File(filePath);
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.post("https://api.carpool.example:8080/user/upload_pic", upLoadPictureRequest, new HttpCallBack<UploadPicResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(PassengerRoleStepTwoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
            }

            @Override
            public void onResponse(UploadPicResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (UploadPicResponse.isResponseCodeSuccess(response)) {
                    if (response.data.pic_urls != null && response.data.pic_urls.size() > 0) {
                        mCurrentUserImage.isNeedSave = true;
                        mCurrentUserImage.mUrl = response.data.pic_urls.get(0);
                    }
                    Toast.makeText(PassengerRoleStepTwoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PassengerRoleStepTwoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
                }
            }
        }, UploadPicResponse.class);
    }


    private void showTipsDialog(String message) {
        new TipsDialog.Builder(context).title("温馨提示").content(message)
                .neutralText("确定").show();
    }

}
