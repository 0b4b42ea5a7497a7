/*
 * Second step of the driver-role setup: the user supplies one personal photo, which is taken by
 * camera or picked from the gallery, cropped to a 480-pixel square, uploaded, and its returned URL
 * stored on the photo slot. mUserImages holds the slots, mCurrentUserImage marks the slot that the
 * running camera, crop and upload flow writes to, and imageName names the file that the camera and
 * the cropper both use. onActivityResult chains the steps: capture or pick, then crop, then decode
 * and upload. Next passes only when every slot has a URL, copies the URLs into the
 * SetProfileRequest and opens step three; when step three returns RESULT_OK this screen finishes
 * too.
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

public class DriverRoleStepTwoActivity extends BaseActivity implements View.OnClickListener {
  private LinearLayout mBack;
  private Button btnNext;
  private Intent intent;

  private SetProfileRequest setProfileRequest;

  @Override public void initView(Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.activity_driver_role_step_two);
    mBack = (LinearLayout) findViewById(R.id.ll_back);
    btnNext = (Button) findViewById(R.id.btn_next);

    // The layout provides a single slot, so 0 is the only valid position for handleImageClick.
    UserHeaderImage userImage = new UserHeaderImage();
    userImage.networkImageView = (NetworkImageView) findViewById(R.id.up_first_avatar);
    userImage.networkImageView.setOnClickListener(this);
    mUserImages.add(userImage);

    // The camera or cropper can outlive this activity; restoring the file name and slot index lets
    // the later crop result find the same file and slot. An index of -1, saved when no slot was
    // current, skips the restore.
    if (savedInstanceState != null && savedInstanceState.getInt("imageIndex", -1) >= 0) {
      imageName = savedInstanceState.getString("imageName");
      mCurrentUserImage = mUserImages.get(savedInstanceState.getInt("imageIndex"));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("imageName", imageName);
    // indexOf gives -1 when mCurrentUserImage is null, which initView treats as nothing to
    // restore.
    outState.putInt("imageIndex", mUserImages.indexOf(mCurrentUserImage));
  }

  @Override public void setListener() {
    mBack.setOnClickListener(this);
    btnNext.setOnClickListener(this);
  }

  @Override public void initData() {
    setProfileRequest = getIntent().getParcelableExtra("SetProfileRequest");
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_back:
        onBackPressed();
        break;
      case R.id.btn_next:
        //验证信息合法
        if (checkCanSaveUser()) {
          next();
        } else {
          showTipsDialog("请上传1张清晰的个人照片哦~");
        }
        break;
      case R.id.up_first_avatar:
        handleImageClick(0);
        break;
    }
  }

  @Override protected void onDestroy() {
    CC.clearCacheDir();
    super.onDestroy();
  }

  private void next() {
    // A fresh list replaces any photos the request carried and holds only the slots that have a
    // URL, in slot order.
    setProfileRequest.photos = new LinkedList<>();
    for (UserHeaderImage userImage : mUserImages) {
      if (!TextUtils.isEmpty(userImage.mUrl)) {
        setProfileRequest.photos.add(userImage.mUrl);
      }
    }

    intent = new Intent(context, DriverRoleStepThreeActivity.class);
    intent.putExtra("SetProfileRequest", setProfileRequest);
    // REQUEST_CODE lets onActivityResult finish this screen when step three reports success.
    startActivityForResult(intent, REQUEST_CODE);
  }

  private void saveUser() {
    setProfileRequest.photos = new LinkedList<>();
    for (UserHeaderImage userImage : mUserImages) {
      if (!TextUtils.isEmpty(userImage.mUrl)) {
        setProfileRequest.photos.add(userImage.mUrl);
      }
    }

    DefaultHttpRequest defaultHttpRequest = CC.createDefaultUserHttpRequest();
    defaultHttpRequest.setParam(CC.getJsonString(setProfileRequest));
    LoadingDialogUtil.getInstance().showProgressDialog(context);
    CC.post("https://api.rideapp.example:8080/user/set_profile", defaultHttpRequest,
        new HttpCallBack<MyProfileResponse>() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            Toast.makeText(DriverRoleStepTwoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
          }

          @Override public void onResponse(MyProfileResponse myProfileResponse) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            if (MyProfileResponse.isResponseCodeSuccess(myProfileResponse)) {
              CC.sMyProfileData = myProfileResponse.data;
              if (CC.sMyProfileData != null && CC.sMyProfileData.user != null) {
                User user = CC.sMyProfileData.user;
                CC.putUid(CC.getUid(), CC.getUAT(), user.state);
              }
              CC.startMainActivity(DriverRoleStepTwoActivity.this);
              setResult(RESULT_OK);
              finish();
            } else {
              if (myProfileResponse != null
                  && myProfileResponse.status != null
                  && !TextUtils.isEmpty(myProfileResponse.status.message)) {
                Toast.makeText(context, myProfileResponse.status.message, Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(context, "SetProfileResponse 返回数据失败", Toast.LENGTH_SHORT).show();
              }
              L.d("yDemo", "response error: ", "");
            }
          }
        }, MyProfileResponse.class);
  }

  private boolean checkCanSaveUser() {
    // Returns false at the first slot without a URL; an empty slot list would return true.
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
   * 处理用户头像点击事件
   */
  private void handleImageClick(int position) {
    // An empty slot opens the camera/gallery chooser, and a filled one offers deletion instead, so
    // a photo must be removed before it can be replaced.
    mCurrentUserImage = mUserImages.get(position);
    if (TextUtils.isEmpty(mCurrentUserImage.mUrl)) {
      showPhotoDialog();
    } else {
      showChooseToDeleteDialog();
    }
  }

  /**
   * 使用系统当前日期加以调整作为照片的名称
   */
  @SuppressLint("SimpleDateFormat") private String getNowTime() {
    Date date = new Date(System.currentTimeMillis());
    // For example, 5 March 14:07:09.123 formats as "0305140709123", since SS still prints all
    // three millisecond digits; the year is not part of the name.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
    return dateFormat.format(date);
  }

  private static final int REQUEST_CODE = 100;
  private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
  private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
  private static final int PHOTO_REQUEST_CUT = 3;// 剪切图片


  /**
   * 图像的名字格式
   */
  private String imageName;//图像的名字

  private void showPhotoDialog() {
    View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
    final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    Button btnTakePic = (Button) view.findViewById(R.id.btn_take_pic);
    Button btnFromGallery = (Button) view.findViewById(R.id.btn_from_gallery);
    Button btnCancelChoose = (Button) view.findViewById(R.id.btn_cancel_choose);
    btnTakePic.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Each picker button sets a new imageName before leaving, so this attempt's camera and
        // crop output go to a new file.
        imageName = getNowTime() + ".jpeg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(new File(Constants.External_path, imageName)));
        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        dialog.cancel();
      }
    });
    btnFromGallery.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        imageName = getNowTime() + ".jpeg";
        // Gallery results come back as a URI in data rather than as this file, so here imageName
        // only names the crop output.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        dialog.cancel();
      }
    });
    btnCancelChoose.setOnClickListener(new View.OnClickListener() {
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
    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
    Button btnCancelChoose = (Button) view.findViewById(R.id.btn_cancel_choose);
    btnDelete.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // Clearing the URL makes checkCanSaveUser fail until a new photo is uploaded; the image
        // view is blanked to match.
        mCurrentUserImage.networkImageView.setImageResource(R.color.transparent);
        mCurrentUserImage.mUrl = null;
        mCurrentUserImage.isNeedSave = true;

        dialog.cancel();
      }
    });
    btnCancelChoose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    initDialog(dialog);
    dialog.show();
  }

  private void initDialog(Dialog dialog) {
    Window window = dialog.getWindow();
    // 设置窗口弹出动画
    window.setWindowAnimations(R.style.main_menu_animstyle);
    // 获取窗口对象的参数
    WindowManager.LayoutParams wl = window.getAttributes();
    // 设置对话框布局位置
    wl.x = 0; //设置x坐标
    // Setting y to the display height with full width pushes the dialog to the bottom edge of the
    // screen.
    wl.y = this.getWindowManager().getDefaultDisplay().getHeight();//设置y坐标
    wl.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
    dialog.onWindowAttributesChanged(wl);// 设置生效
    // 设置点击外围解散
    dialog.setCanceledOnTouchOutside(true);
  }

  @SuppressLint("SdCardPath") @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Non-OK results, such as a cancelled camera or crop, are ignored and leave the slot as it
    // was.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case PHOTO_REQUEST_TAKEPHOTO:
          // The camera has already written the file, so its path goes to the cropper, which writes
          // its output to the file of the same name.
          startPhotoZoom(Uri.fromFile(new File(Constants.External_path, imageName)), 480);
          break;
        case PHOTO_REQUEST_GALLERY:
          if (data != null) {
            startPhotoZoom(data.getData(), 480);
          }
          break;
        case PHOTO_REQUEST_CUT:
          // Decodes the cropped file for an immediate preview; the slot's mUrl stays empty until
          // the server replies.
          Bitmap bitmap = BitmapFactory.decodeFile(Constants.External_path + imageName);
          mCurrentUserImage.networkImageView.setImageBitmap(bitmap);
          upLoadPicture(Constants.External_path + imageName);
          break;
        case REQUEST_CODE:
          // Step three completed the profile, so this step closes too and passes RESULT_OK up.
          setResult(RESULT_OK);
          finish();
          break;
        default:
          break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @SuppressLint("SdCardPath") private void startPhotoZoom(Uri uri, int size) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    // Asks for a 480x480, 1:1 JPEG crop; with return-data false and EXTRA_OUTPUT set, the cropper
    // writes to the file instead of returning a bitmap in the intent.
    intent.setDataAndType(uri, "image/*");
    // crop为true是设置在开启的intent中设置显示的view可以剪裁
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);

    // outputX,outputY 是剪裁图片的宽高
    intent.putExtra("outputX", size);
    intent.putExtra("outputY", size);

    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
        Uri.fromFile(new File(Constants.External_path, imageName)));
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra("noFaceDetection", true);// face detection人脸识别
    startActivityForResult(intent, PHOTO_REQUEST_CUT);
  }

  /**
   * 上传图片到自己的服务器
   */
  private void upLoadPicture(String filePath) {
    PictureInfo pictureInfo = new PictureInfo();
    // The request carries the public info and a PictureInfo with serviceType 0 as JSON strings,
    // plus the cropped file itself.
    pictureInfo.serviceType = 0;
    UpLoadPictureRequest upLoadPictureRequest = new UpLoadPictureRequest();
    upLoadPictureRequest.setPub(CC.getJsonString(CC.createPubInfo()));
    upLoadPictureRequest.setParam(CC.getJsonString(pictureInfo));
    upLoadPictureRequest.file = new File(filePath);
    LoadingDialogUtil.getInstance().showProgressDialog(context);
    CC.post("https://api.rideapp.example:8080/user/upload_pic", upLoadPictureRequest,
        new HttpCallBack<UploadPicResponse>() {
          @Override public void onErrorResponse(VolleyError error) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            Toast.makeText(DriverRoleStepTwoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            // On failure the preview is blanked so the slot shows no photo while it has no URL.
            mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
          }

          @Override public void onResponse(UploadPicResponse response) {
            LoadingDialogUtil.getInstance().dismissProgressDialog();
            if (UploadPicResponse.isResponseCodeSuccess(response)) {
              // Only the first returned URL is kept, and only when the list is non-empty; with an
              // empty list the slot keeps no URL and Next still shows the tip.
              if (response.data.pic_urls != null && response.data.pic_urls.size() > 0) {
                mCurrentUserImage.isNeedSave = true;
                mCurrentUserImage.mUrl = response.data.pic_urls.get(0);
              }
              Toast.makeText(DriverRoleStepTwoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(DriverRoleStepTwoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
              mCurrentUserImage.networkImageView.setImageResource(R.drawable.transparent);
            }
          }
        }, UploadPicResponse.class);
  }

  /**
   * Photo slots in screen order; the position passed to handleImageClick indexes into this list.
   */
  List<UserHeaderImage> mUserImages = new LinkedList<>();
  /**
   * Slot that the pending dialog, camera, crop and upload callbacks act on; null until a slot is
   * tapped or restored.
   */
  private UserHeaderImage mCurrentUserImage;

  /**
   * One photo slot: its view, the URL the server returned for its upload (empty until then), and
   * isNeedSave, which both upload and delete set to true.
   */
  public static class UserHeaderImage {
    public NetworkImageView networkImageView;
    public String mUrl;
    public boolean isNeedSave = false;
  }

  private void showTipsDialog(String message) {
    new TipsDialog.Builder(context).title("温馨提示").content(message).neutralText("确定").show();
  }
}
