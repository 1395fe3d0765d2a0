/*
 * Publishes a parking space for hourly sharing. The WhiteListInfo passed in the intent supplies
 * the park, code and location fields that are shown on the form and sent to the server; the form
 * adds start and end times, the hourly price, the maximum charge and a description. onClick checks
 * the fields in order, builds the parameter array and posts it through HttpRequestUtil, and
 * publish_handler reads the reply on the main thread. The canpublish flag blocks a second post
 * until a failure status or a network error clears it.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivono.parking.R;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按小时分享车位的发布页面
 */
public class PublishWithHourActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; without the "WhiteListInfo" extra it is null and the getParkSysInfo
     * calls there throw.
     */
    private WhiteListInfo info;
    private EditText et_open_time, et_end_time, et_hour_price, et_max_price, et_description;
    /**
     * Starts true and is set false on every submit that passes the checks. Only publish_handler
     * sets it back, on a status other than "1" or a network error; a reply that fails JSON parsing
     * leaves it false.
     */
    private boolean canpublish = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_publish_with_hour);
        et_open_time = (EditText) findViewById(R.id.et_open_time);
        et_end_time = (EditText) findViewById(R.id.et_end_time);
        et_hour_price = (EditText) findViewById(R.id.et_hour_price);
        et_max_price = (EditText) findViewById(R.id.et_max_price);
        et_description = (EditText) findViewById(R.id.et_description);
        findViewById(R.id.ll_goback).setOnClickListener(this);
        findViewById(R.id.ll_publish).setOnClickListener(this);

        info = (WhiteListInfo) getIntent().getSerializableExtra("WhiteListInfo");
        ((TextView) findViewById(R.id.tv_parkName)).setText(info.getParkSysInfo().getTitle());
        ((TextView) findViewById(R.id.tv_parkAdd)).setText(info.getParkSysInfo().getAddr());
        ((TextView) findViewById(R.id.tv_parkinfo)).setText(info.getAddr());
    }

    /**
     * "yyyy-MM-dd HH:mm" 转成服务器使用的 "yyyy-MM-dd HH:mm:ss",格式不对时返回 null
     */
    @SuppressLint("SimpleDateFormat")
    private String getTime(EditText editText) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Non-lenient parsing returns null for a field outside its range instead of rolling it
        // into the next hour, day or month.
        input.setLenient(false);
        try {
            // The input has no seconds, so the output always ends in :00.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(input.parse(editText.getText().toString().trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.ll_publish:
                String openTime = getTime(et_open_time);
                String effTime = getTime(et_end_time);
                String hourPrice = et_hour_price.getText().toString().trim();
                String maxPrice = et_max_price.getText().toString().trim();
                // The description is not trimmed, and whitespace-only text counts as given because
                // TextUtils.isEmpty only checks length.
                String des = et_description.getText().toString();
                if (TextUtils.isEmpty(des)) {
                    des = "这家伙很懒什么都没有留下";
                }
                // Checks run in form order and only the first failure is reported; a time that
                // fails to parse gets the same prompt as an empty one.
                if (openTime == null) {
                    ToastUtils.showShort("请输入开放时间");
                } else if (effTime == null) {
                    ToastUtils.showShort("请输入结束时间");
                } else if (TextUtils.isEmpty(hourPrice)) {
                    ToastUtils.showShort("请输入每小时价格");
                } else if (TextUtils.isEmpty(maxPrice)) {
                    ToastUtils.showShort("请输入最高收费");
                } else {
                    // The hourly price goes through MoneyUtil.getFen, and the same string is sent
                    // as both price and minutePrice; maxAmount is converted the same way.
                    String minutePrice = MoneyUtil.getFen(hourPrice) + "";
                    OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("code", info.getCode()),
                            new OkHttpClientManager.Param("name", info.getParkSysInfo().getName()),
                            new OkHttpClientManager.Param("title", info.getParkSysInfo().getTitle()),
                            new OkHttpClientManager.Param("model", "0"),
                            new OkHttpClientManager.Param("des", des),
                            new OkHttpClientManager.Param("publishType", "1"),
                            new OkHttpClientManager.Param("price", minutePrice),
                            new OkHttpClientManager.Param("minutePrice", minutePrice),
                            new OkHttpClientManager.Param("maxAmount", MoneyUtil.getFen(maxPrice) + ""),
                            new OkHttpClientManager.Param("city", info.getParkSysInfo().getCity()),
                            new OkHttpClientManager.Param("area", info.getParkSysInfo().getArea()),
                            new OkHttpClientManager.Param("addr", info.getAddr()),
                            new OkHttpClientManager.Param("openTime", openTime),
                            new OkHttpClientManager.Param("contacter", getUserInfo().getNickName()),
                            new OkHttpClientManager.Param("parkCode", info.getParkCode()),
                            new OkHttpClientManager.Param("phone", info.getParkSysInfo().getPhone()),
                            new OkHttpClientManager.Param("userId", info.getUserId()),
                            new OkHttpClientManager.Param("months", ""),
                            new OkHttpClientManager.Param("effTime", effTime),
                            new OkHttpClientManager.Param("fileUrls", ""),
                            new OkHttpClientManager.Param("mapLng", info.getParkSysInfo().getMapLng()),
                            new OkHttpClientManager.Param("mapLat", info.getParkSysInfo().getMapLat()),
                            new OkHttpClientManager.Param("id", info.getId())};
                    //防止重复提交
                    if (canpublish) {
                        // The post carries the user's token; the reply comes back to
                        // publish_handler as HANDLER_NETWORK_SUCCESS or HANDLER_NETWORK_ERROR.
                        HttpRequestUtil.post(RequestUtil.publishUrl, getUserInfo().getToken(), params, publish_handler);
                    }
                    canpublish = false;
                }
                break;
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * show toasts and start activities.
     */
    private Handler publish_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        // Only status "1" counts as success; it opens MyPublishActivity and closes
                        // this screen.
                        if ("1".equals(object.getString("status"))) {
                            ToastUtils.showShort("发布成功");
                            startActivity(new Intent(PublishWithHourActivity.this, MyPublishActivity.class));
                            finish();
                        } else {
                            canpublish = true;
                            ToastUtils.showShort("发布失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    canpublish = true;
                    break;
            }
        }
    };
}
