/*
 * Collects the first sign-up page (nickname, sex, birthday, city and job) and hands it on to the
 * next step. Every click goes through onClick. Sex comes from a small dialog, birthday from a date
 * picker that stores millis in the birthday field, and city from CityActivity through
 * onActivityResult. next() checks the fields in order, packs them into a SetProfileRequest and
 * starts nextStep with it as an extra. When that step returns RESULT_OK this screen finishes too.
 * A subclass can reassign layoutId and nextStep, which initView and next() read, to reuse the
 * whole flow.
 */
package com.telrotro.www.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerViewDialog;
import com.telrotro.www.R;
import com.telrotro.www.model.SetProfileRequest;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.widget.TipsDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 注册第一步：昵称、性别、生日、城市、职业（司机的第一步只换布局和下一步）
 */
public class PassengerRoleStepOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the next step; a RESULT_OK for it finishes this screen as well.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Request code for CityActivity, whose result carries the chosen city in the "City" extra.
     */
    private static final int REQUEST_CITY_CODE = 101;

    protected int layoutId = R.layout.activity_passenger_role_step_one;
    protected Class<?> nextStep = PassengerRoleStepTwoActivity.class;

    private EditText etNickName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvCity;
    private EditText etJob;
    /**
     * Birthday in epoch millis from the picker; 0 means nothing was chosen yet, which next()
     * rejects.
     */
    private long birthday;
    /**
     * Created on first use and then kept, so every later tap reopens the same picker with the same
     * settings.
     */
    private TimePickerViewDialog mTimePickerViewDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Reads layoutId instead of a fixed layout so a subclass can supply its own; that layout
        // must still contain every id looked up below.
        setContentView(layoutId);
        etNickName = (EditText) findViewById(R.id.et_nick_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvCity = (TextView) findViewById(R.id.tv_city);
        etJob = (EditText) findViewById(R.id.et_job);
    }

    @Override
    public void setListener() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tvSex.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvCity.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_sex:
                showChooseSexDialog();
                break;
            case R.id.tv_birthday:
                showChooseBirthdayDialog();
                break;
            case R.id.tv_city:
                // The chosen city comes back in onActivityResult under REQUEST_CITY_CODE.
                startActivityForResult(new Intent(context, CityActivity.class), REQUEST_CITY_CODE);
                break;
            case R.id.btn_next:
                next();
                break;
        }
    }

    private void next() {
        String nickName = etNickName.getText().toString().trim();
        // Sex is read from the label text that showChooseSexDialog writes; an empty label means no
        // choice yet.
        String sex = tvSex.getText().toString();
        String job = etJob.getText().toString().trim();
        // The checks run in screen order and report only the first missing field; city is not
        // checked and is passed as whatever text its label holds.
        if (TextUtils.isEmpty(nickName)) {
            showTipsDialog("请填写昵称");
        } else if (TextUtils.isEmpty(sex)) {
            showTipsDialog("请选择性别");
        } else if (birthday == 0) {
            showTipsDialog("请选择出生日期");
        } else if (TextUtils.isEmpty(job)) {
            showTipsDialog("请填写职业");
        } else {
            SetProfileRequest setProfileRequest = new SetProfileRequest();
            setProfileRequest.nickName = nickName;
            // The label only ever holds 男 or 女, so any text other than 男 becomes 2.
            setProfileRequest.sex = "男".equals(sex) ? 1 : 2;//`sex`: 0，不限；1，男；2，女
            setProfileRequest.birthday = birthday;
            setProfileRequest.city = tvCity.getText().toString();
            setProfileRequest.job = job;
            Intent intent = new Intent(context, nextStep);
            // Passing the request as an Intent extra requires SetProfileRequest to be a type
            // putExtra accepts, such as Parcelable or Serializable.
            intent.putExtra("SetProfileRequest", setProfileRequest);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled city pick or a cancelled next step leaves this screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // data is checked because a result can arrive without an Intent.
        if (requestCode == REQUEST_CITY_CODE && data != null) {
            tvCity.setText(data.getStringExtra("City"));
        } else if (requestCode == REQUEST_CODE) {
            // The next step succeeded, so this step closes instead of staying under it on the back
            // stack.
            finish();
        }
    }

    /**
     * Builds a new dialog on every call; both buttons share one listener that sets the label from
     * the clicked button's id and then cancels the dialog.
     */
    private void showChooseSexDialog() {
        View view = getLayoutInflater().inflate(R.layout.sex_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSex.setText(v.getId() == R.id.btn_man ? "男" : "女");
                dialog.cancel();
            }
        };
        view.findViewById(R.id.btn_man).setOnClickListener(listener);
        view.findViewById(R.id.btn_woman).setOnClickListener(listener);
        dialog.show();
    }

    private void showChooseBirthdayDialog() {
        if (mTimePickerViewDialog == null) {
            mTimePickerViewDialog = new TimePickerViewDialog(this, R.style.prompt_progress_dialog_dimenabled, TimePickerView.Type.YEAR_MONTH_DAY);
            Calendar calendar = Calendar.getInstance();
            // The picker opens 18 years before today. The year wheel spans 42 years up to that
            // year, so if the current year is Y, the range runs from Y-60 to Y-18.
            calendar.add(Calendar.YEAR, -18);
            mTimePickerViewDialog.setRange(calendar.get(Calendar.YEAR) - 42, calendar.get(Calendar.YEAR));
            mTimePickerViewDialog.setTime(calendar.getTime());
            mTimePickerViewDialog.setCyclic(false);
            mTimePickerViewDialog.setCancelable(true);
            mTimePickerViewDialog.setOnTimeSelectListener(new TimePickerViewDialog.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // birthday keeps the full millis of the picked date, while the label shows it
                    // as yyyy-MM-dd.
                    birthday = date.getTime();
                    tvBirthday.setText(DateFormatUtil.getTime(date));
                }
            });
        }
        mTimePickerViewDialog.show();
    }

    /**
     * One-button notice used for every validation message in next().
     */
    private void showTipsDialog(String message) {
        new TipsDialog.Builder(context).title("温馨提示").content(message).neutralText("确定").show();
    }
}
