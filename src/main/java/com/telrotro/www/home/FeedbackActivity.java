/*
 * Shows a text box for free-form feedback, capped at 200 characters with a live counter, and posts
 * the trimmed text to the server. initView must bind the button, text field and counter before
 * setListener runs, because setListener dereferences them. Tapping submit rejects empty input,
 * otherwise disables the button, shows a loading dialog and sends an AdviceInfo request. Both HTTP
 * callbacks re-enable the button and dismiss the dialog. Only a success code closes the page.
 */
package com.telrotro.www.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.AdviceInfo;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.DefaultHttpResponse;
import com.telrotro.www.model.SMSHttpResponse;
import com.telrotro.www.model.Status;
import com.telrotro.www.util.L;
import com.telrotro.www.util.LoadingDialogUtil;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Button btnSubmit;
    private EditText etFeedback;
    private TextView tvWordLimit;
    /**
     * Character limit, used both in the counter label and in the truncation check in
     * afterTextChanged.
     */
    private int num = 200;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        initTitleBar();
        setTitleBarTitle(getString(R.string.feedback));
        // These lookups fill the fields that setListener and submit use, so they must happen
        // before either runs.
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        tvWordLimit = (TextView) findViewById(R.id.tv_word_limit);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void setListener() {
        btnSubmit.setOnClickListener(this);
        etFeedback.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the full text after the edit so afterTextChanged can measure its length.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter reads current length over the limit, e.g. "37/200". Calling setText
                // below re-enters this watcher, so the label is refreshed again with the shortened
                // text.
                tvWordLimit.setText(s.length() + "/" + num);
                selectionStart = etFeedback.getSelectionStart();
                selectionEnd = etFeedback.getSelectionEnd();
                // Over the limit, the range from one character before the cursor to the selection
                // end is removed. For example, typing a 201st character at the end with the cursor
                // at 201 deletes the range 200 to 201, leaving 200.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText replaces the content and resets the cursor, so the position read
                    // before the deletion is applied again afterwards.
                    int tempSelection = selectionStart;
                    etFeedback.setText(s);
                    etFeedback.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimming makes whitespace-only input count as empty, which shows a prompt toast
                // and sends nothing.
                String feedback = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(context, "请输入反馈意见", Toast.LENGTH_SHORT).show();
                }
                else
                    submit(feedback);
                break;
        }

    }

    /**
     * Shows the generic error toast and logs when a request using this listener fails.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
            L.d(TAG, "feedback response error.");
        }
    };
    private Response.Listener<Status> mListener = new Response.Listener<Status>() {
        @Override
        public void onResponse(Status response) {
            // A null response and a response that is not OK both take the failure branch.
            if (response != null && response.isOK()) {
                L.d(TAG, "feedback response success.");
                Toast.makeText(context, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();
            } else {
                L.d(TAG, "feedback response no data.");
                Toast.makeText(context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void submit(String feedback) {
        // Disabled while the request is in flight so repeated taps cannot post twice; both
        // callbacks below enable it again.
        btnSubmit.setEnabled(false);
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        // The text goes into AdviceInfo.content, and CC.createHttpRequest combines it with the
        // common info from CC.createPubInfo into the request body.
        AdviceInfo adviceInfo = new AdviceInfo();
        adviceInfo.content = feedback;
        DefaultHttpRequest request = CC.createHttpRequest(adviceInfo
                , CC.createPubInfo());
        CC.post("https://api.service.example:8080/help/feedback", request, new HttpCallBack<DefaultHttpResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The button and dialog are restored first so the user can retry with the typed
                // text still in place.
                btnSubmit.setEnabled(true);
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                // The toast shows the exception class and its message.
                Toast.makeText(context, error.getClass().toString() + "::" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(DefaultHttpResponse response) {
                btnSubmit.setEnabled(true);
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                // Success is decided by SMSHttpResponse.isResponseCodeSuccess. On success the page
                // thanks the user and closes. Otherwise it stays open with the text kept.
                if (SMSHttpResponse.isResponseCodeSuccess(response)) {
                    if(response.data != null){

                    }
                    Toast.makeText(context, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();
                    FeedbackActivity.this.finish();
                } else {
                    Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, DefaultHttpResponse.class);
    }
}
