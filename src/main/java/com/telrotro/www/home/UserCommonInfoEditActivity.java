/*
 * Edits one line of text for a caller, which passes a title, the starting text and a character
 * limit through the intent. initView fills the field and a counter such as "12/30". The watcher
 * added in setListener keeps that counter current and trims typing past the limit; it uses
 * editText and wordLimit, so it must run after initView. Pressing back returns the current text
 * under INTENT_INFO_KEY.
 */
package com.telrotro.www.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotro.www.R;

public class UserCommonInfoEditActivity extends BaseActivity {
    EditText editText;
    private String content="";
    private TextView tvWordLimit;
    private int      wordLimit;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_info_edit);
        initTitleBar();
        String stringExtra = getIntent().getStringExtra("INTENT_TITLE_KEY");
        setTitleBarTitle(stringExtra);
        editText= (EditText) findViewById(R.id.edit_text);
        tvWordLimit = (TextView) findViewById(R.id.tv_word_limit);
        // Defaults to 30 when the caller passes no limit.
        wordLimit = getIntent().getIntExtra("INTENT_WORD_LIMIT", 30);
        content=getIntent().getStringExtra("INTENT_INFO_CONTENT");
        editText.setText(content);
        // Puts the cursor after the starting text so typing appends to it.
        editText.setSelection(editText.getText().length());
        tvWordLimit.setText(editText.getText().length() + "/" + wordLimit);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("INTENT_INFO_KEY", editText.getText().toString());
        // Always RESULT_OK, even when nothing changed, so the caller cannot tell an edit from
        // simply leaving.
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the text seen in onTextChanged, the same text afterTextChanged then checks
            // against the limit.
            private CharSequence temp;
            private int          selectionStart;
            private int          selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvWordLimit
                        .setText(s.length() + "/" + wordLimit);
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // With a limit of 30, typing a 31st character deletes the character just before
                // the cursor, bringing the length back to 30.
                if (temp.length() > wordLimit) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // setText triggers this watcher again, but the text is then within the limit,
                    // so nothing more is deleted.
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void initData() {

    }
}
