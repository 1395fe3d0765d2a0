/*
 * Collects feedback text and caps it at 300 characters. On submit it checks only that the trimmed
 * text is non-empty, then shows a confirmation toast and closes. The text watcher records the new
 * text in onTextChanged and cuts it in afterTextChanged, which runs after it for the same edit.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.utils.ToastUtils;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_goback;
    private EditText et_content;
    private TextView tv_submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_layout);
        initViews();
        initData();
    }

    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        ll_goback.setOnClickListener(this);
        et_content.addTextChangedListener(mTextWatcher);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                this.finish();
                break;
            case R.id.tv_submit:
                // Because of the trim, input made only of spaces or newlines counts as empty and
                // gets the warning toast.
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    ToastUtils.showShort("意见反馈成功");
                    this.finish();
                } else {
                    ToastUtils.showShort("意见不能为空");
                }
                break;
            default:
                break;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        // Set in onTextChanged, which runs before afterTextChanged for the same edit, so
        // afterTextChanged checks the current text.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_content.getSelectionStart();
            editEnd = et_content.getSelectionEnd();
            // Removes the one character before the cursor. For example, typing a 301st character
            // at the end gives editStart 301, so delete(300, 301) leaves 300 characters.
            if (temp.length() > 300) {
                ToastUtils.showShort("你输入的字数已经超过了限制!");
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText fires this watcher again. In the typing case above the text is then 300
                // long, so this branch is skipped on the second pass.
                et_content.setText(s);
                et_content.setSelection(tempSelection);
            }
        }
    };

}
