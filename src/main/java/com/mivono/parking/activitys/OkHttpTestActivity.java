/*
 * Test screen for the OkHttp wrapper. The post button sends an asynchronous login request to the
 * login endpoint on RequestUtil.hostUrl, with a phone number and a password as form parameters,
 * and logs either the result or the error. Both buttons are bound to the same click listener.
 */
package com.mivono.parking.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;

import org.xutils.common.util.LogUtil;

public class OkHttpTestActivity extends Activity implements View.OnClickListener {
    private Button bt_get;
    private Button bt_post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.okhttptest_layout);
        initViews();
    }

    private void initViews() {
        bt_get = (Button) findViewById(R.id.bt_get);
        bt_post = (Button) findViewById(R.id.bt_post);
        bt_get.setOnClickListener(this);
        bt_post.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 测试登录
            case R.id.bt_post:
                LogUtil.e("bt_post");
                // The service path is appended directly to hostUrl, so the finished URL depends on
                // how hostUrl ends.
                String url = RequestUtil.hostUrl + "/parking-restful/services/userInfo/login";

                // Both callbacks only log. onError receives the failed request and its exception,
                // and onResponse receives the body as a String. OkHttpClientManager decides which
                // thread they run on.
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e("Exception:" + e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        LogUtil.e("result:" + result);
                    }
                }, new OkHttpClientManager.Param("phone", "13800000000"), new OkHttpClientManager.Param("loginPwd", "YOUR_PASSWORD"));

                break;
            default:
                break;
        }
    }
}
