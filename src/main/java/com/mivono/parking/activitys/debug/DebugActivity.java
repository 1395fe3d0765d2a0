/*
 * Lets a user view and change a base URL stored through SPUtils under the key "baseurl". onCreate
 * fills the text field with the stored value, and the button's click handler writes the field's
 * trimmed text back under the same key and shows a short toast.
 */
package com.mivono.parking.activitys.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivono.parking.R;
import com.mivono.parking.activitys.BaseActivity;
import com.mivono.parking.utils.SPUtils;
import com.mivono.parking.utils.ToastUtils;

/**
 * 调试Activity
 */
public class DebugActivity extends BaseActivity {

    private EditText url;
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        url = (EditText) findViewById(R.id.debug_baseurl);
        commit = (Button) findViewById(R.id.debug_commit);

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops leading and trailing whitespace before saving, so "  x  " is
                // stored as "x".
                String baseurl = url.getText().toString().trim();
                SPUtils.getInstance().put("baseurl", baseurl);
                ToastUtils.showShort("配置更改成功");
            }
        });
        // The saved value is read on every onCreate, so the field always opens showing the current
        // setting.
        String baseurl = SPUtils.getInstance().getString("baseurl");
        url.setText(baseurl);
    }
}
