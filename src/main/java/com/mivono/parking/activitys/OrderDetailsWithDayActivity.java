/*
 * Shows one carport order: on every resume it fetches the record for the intent's "id" extra while
 * an AnimalDialog is showing, takes the first element of the nested data array and hands its JSON
 * text to setData. setData parses it with Gson into a CarportInfo, colours the three-step progress
 * bar from the state, counts the valid days between update and effective time for the model, and
 * derives the shown total price from them. The day field carries over from one load to the next.
 */
package com.mivono.parking.activitys;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.bean.CarportInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单详情
 */
public class OrderDetailsWithDayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_goback;
    private LinearLayout ll_refund;
    private LinearLayout ll_remind;
    private TextView tv_contact;
    private TextView tv_order_state;
    private TextView tv_user＿name;
    private ImageView iv_photo;
    private TextView tv_park_title;
    private TextView tv_park_price;
    private TextView tv_park_cycle;
    private TextView tv_park_time;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_deal_remind;
    private TextView tv_linkman;
    private View v_line1;
    private View v_line2;
    /**
     * Read from the intent on each load and used only to build the request URL.
     */
    private String id;
    /**
     * Replaced by every successful response.
     */
    private CarportInfo carPortDetil;
    /**
     * Created on the first load and reused by every later resume.
     */
    private AnimalDialog dialog;
    /**
     * Day count from the last successful date calculation; setData multiplies the daily price by
     * it.
     */
    private int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        // Only binds views and listeners; loading waits for onResume.
        initViews();
    }

    /**
     * initInfo runs before super.onResume on every resume, so the details are fetched again each
     * time the screen comes back.
     */
    @Override
    protected void onResume() {
        initInfo();
        super.onResume();
    }

    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_user＿name = (TextView) findViewById(R.id.tv_user＿name);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_linkman = (TextView) findViewById(R.id.tv_linkman);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_park_title = (TextView) findViewById(R.id.tv_park_title);
        tv_park_price = (TextView) findViewById(R.id.tv_park_price);
        tv_park_time = (TextView) findViewById(R.id.tv_park_time);
        tv_park_cycle = (TextView) findViewById(R.id.tv_park_cycle);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);


        // All four views route to onClick, which switches on the view id.
        ll_goback.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        ll_refund.setOnClickListener(this);
        ll_remind.setOnClickListener(this);
    }

    // 获取详情数据
    private void initInfo() {
        // Without an "id" extra nothing is requested, and the views keep their layout defaults.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
            LogUtil.e("id=" + id);
            // The id goes into the query string as it is, next to showImgs=true.
            String url = RequestUtil.carportInfoUrl + "pageList?id=" + id + "&showImgs=true";
            LogUtil.e("url:" + url);
            if (dialog == null) {
                dialog = new AnimalDialog(this);
            }
            dialog.show();
            // Both callbacks dismiss the dialog before anything else, so a later parse failure
            // cannot leave it showing.
            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // The text of request.toString() is what the user sees as the error message.
                    dialog.dismiss();
                    ToastUtils.showShort(request.toString());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.e("response:" + response);
                    dialog.dismiss();
                    // Any parse failure is swallowed. The dialog has already been dismissed, and
                    // the screen stays unchanged.
                    try {
                        JSONObject js = new JSONObject(response);
                        // Expects an outer object whose "data" value is itself JSON text holding a
                        // "data" array. Only the first element is shown. The contains calls are
                        // plain substring tests on the raw text.
                        if (response.contains("data")) {
                            // getString returns the inner value as text, which is then parsed
                            // again as its own JSON object.
                            String s = js.getString("data");
                            if (s.contains("data")) {
                                JSONObject object = new JSONObject(s);
                                JSONArray ja = new JSONArray(object.getString("data"));
                                // getJSONObject(0) throws on an empty array, and the catch below
                                // absorbs it.
                                String detail = ja.getJSONObject(0).toString();// 详情数据
                                setData(detail);
                                LogUtil.d("detail" + detail);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact:
                break;
            case R.id.ll_goback:
                this.finish();
                break;
            case R.id.ll_refund:
                break;
            case R.id.ll_remind:
                // 电话客服
                Utils.CallPhoneCALL(OrderDetailsWithDayActivity.this, "02112345678");
                break;
            default:
                break;
        }
    }

    /**
     * setBackground needs API level 16 (JELLY_BEAN), hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setData(String obj) {
        LogUtil.e("data:" + obj);
        Gson gson = new Gson();
        // A null updateTime, effTime or price in the record throws further down, in the string and
        // number handling below.
        carPortDetil = gson.fromJson(obj, CarportInfo.class);
        // state is compared with "0".equals and the like, so a null state matches no branch and
        // the progress views keep their layout colours.
        String state = carPortDetil.getState();

        // 0:尚未卖出 1:订单已生效 2:已下线
        if ("0".equals(state)) {
            // State 0 changes only the text; the progress views stay as laid out.
            tv_order_state.setText("车位尚未卖出");
        } else if ("1".equals(state)) {
            // Progress colouring: state 1 fills the first connector and the second step. State 2
            // fills both connectors and steps two and three.
            v_line1.setBackground(getResources().getDrawable(R.color.blue2));
            tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
            // Keeps the text before the first space, which is the date part of a "date time"
            // value.
            tv_order_state.setText("该订单于 " + carPortDetil.getUpdateTime() + " 生效\n有效期至: " + carPortDetil.getEffTime().split(" ")[0]);
        } else if ("2".equals(state)) {
            // State 2 is the last step, so both connectors and steps two and three are coloured.
            v_line1.setBackground(getResources().getDrawable(R.color.blue2));
            v_line2.setBackground(getResources().getDrawable(R.color.blue2));
            tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
            tv_3.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
            tv_order_state.setText("车位已下线");
        }
        tv_park_title.setText(carPortDetil.getTitle());
        tv_user＿name.setText(carPortDetil.getUserName());
        LogUtil.e("tv_username:" + carPortDetil.getUserName());

        String createTime = carPortDetil.getUpdateTime().split("\b")[0];
        String effTime = carPortDetil.getEffTime().split("\b")[0];
        // Only the leading yyyy-MM-dd part is read: DateFormat.parse stops after the pattern and
        // ignores any trailing time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // FIT_CENTER scales the carport image to fit inside iv_photo without cropping.
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        // The image URL is baseImgUrl followed by the relative path stored in the record.
        x.image().bind(iv_photo, RequestUtil.baseImgUrl + carPortDetil.getImgUrl(), imageOptions);

        try {
            Date createtime = sdf.parse(createTime);
            Date efftime = sdf.parse(effTime);
            // model picks the mode passed to DateInfoUtil.getInfo: "0"→1, "1"→2, "2"→3. For any
            // other model, or if a date fails to parse, day keeps its earlier value, which is 0 on
            // the first load.
            if (carPortDetil.getModel().equals("0")) {
                // DateInfoUtil.getInfo returns a collection, and its size is used as the day
                // count.
                day = DateInfoUtil.getInfo(createtime, efftime, 1).size();
                tv_park_cycle.setText("工作日及节假日均有效");
            } else if (carPortDetil.getModel().equals("1")) {
                day = DateInfoUtil.getInfo(createtime, efftime, 2).size();
                tv_park_cycle.setText("仅工作日有效");
            } else if (carPortDetil.getModel().equals("2")) {
                day = DateInfoUtil.getInfo(createtime, efftime, 3).size();
                tv_park_cycle.setText("仅星期六,星期日有效");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Price is in hundredths of a yuan per day. For example, price "1500" over 20 days shows
        // "300.0元    ( 20天 )". The division is floating point, so the amount can show one or more
        // decimals.
        double price_day = Double.parseDouble(carPortDetil.getPrice());// 天价
        DecimalFormat percentFormat = new DecimalFormat("######0.00");
        double total = price_day / 100;
        String result = percentFormat.format(total);
        tv_park_price.setText((price_day * day) / 100 + "元    ( " + day + "天 )");
        // openTime is shown exactly as the record stores it.
        tv_park_time.setText(carPortDetil.getOpenTime());
    }
}
