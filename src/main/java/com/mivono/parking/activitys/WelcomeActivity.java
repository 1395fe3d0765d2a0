/*
 * Shows the welcome layout and opens MainActivity, finishing itself so that back does not return
 * here. The posted Runnable runs from the main thread's queue only after onCreate has returned.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mivono.parking.R;

/**
 * 启动页: 进入首页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
