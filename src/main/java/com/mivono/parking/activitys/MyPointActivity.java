/*
 * Shows the points screen and wires only its back control, which finishes the activity; initView
 * must run before setListener, because the listener is set on the view that initView looks up.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mivono.parking.R;

/**
 * 我的积分
 *
 */
public class MyPointActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_goback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        initView();
        setListener();
    }

    private void initView() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
    }

    private void setListener() {
        ll_goback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                MyPointActivity.this.finish();
                break;
        }
    }

}
