/*
 * Lists the parking spots the signed-in user has bought, on an hourly tab and a daily tab that
 * pageType selects. Every tab change runs resetButton, which restyles the tab captions and
 * underlines and then calls getData. getData empties the list, shows the loading dialog and sends
 * one GET request. Its reply handler parses the rows into list and refreshes the adapter. The
 * list, the adapter and the empty-state tips view are shared by getData, the handler and the row
 * click listener, which opens an hourly or daily order detail screen for the tapped row.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.MyBoughtAdapter;
import com.mivono.parking.bean.BoughtCarPortBean;
import com.mivono.parking.bean.Seller;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.LatestReply;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 我已买到车位
 *
 */
public class MyBoughtParkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rl_hour, rl_day;
    private TextView tv_day, tv_hour;
    private View v_hour, v_day;
    private LinearLayout ll_tips;
    /**
     * Values of msg.what that handler switches on: 1 means msg.obj holds the response text, 0
     * means the request failed. Any other value is ignored, since the switch has no default case.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1;
    public final int HANDLER_NETWORK_ERROR = 0;
    /**
     * Created on the first getData and reused after that. handler dismisses it, which is always
     * possible because getData creates and shows it before the first request is sent.
     */
    private AnimalDialog dialog;

    /**
     * 布局控制
     */
    private ListView listView;
    /**
     * Backing list of the adapter. getData clears it, handler appends to it and row clicks index
     * into it by position. All three run on the main thread, because handler is bound to the
     * looper of the thread that builds the activity.
     */
    private ArrayList<BoughtCarPortBean> list = new ArrayList<>();
    private MyBoughtAdapter adapter;
    private LinearLayout ll_goback;

    private int pageType = 0;//0为小时,1位天
    /**
     * Only the reply to the latest request getData sends reaches handler.
     */
    private LatestReply latestReply = new LatestReply();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myboughtpark_layout);
        // init must run before setListener and resetButton, because both use the views and the
        // adapter that init looks up or creates. resetButton also sends the first request, for the
        // hourly tab.
        init();
        setListener();
        resetButton();
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        ll_goback.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                // The daily detail screen gets only the carport id and a "seller" linkman flag.
                // The hourly screen gets the whole bean, which is Serializable.
                if (pageType == 1) {//跳转天的界面
                    intent = new Intent(MyBoughtParkActivity.this, OrderDetailsWithDayActivity.class);
                    // position indexes list directly, which matches the rows on screen because the
                    // adapter was built on this same list.
                    intent.putExtra("id", list.get(position).getCarportId());
                    intent.putExtra("linkman", "seller");
                } else {
                    intent = new Intent(MyBoughtParkActivity.this, OrderDetailsWithHourActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BoughtCarPortBean", list.get(position));
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });
    }

    private void init() {
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        rl_hour = (RelativeLayout) findViewById(R.id.rl_hour);
        rl_hour.setOnClickListener(this);
        rl_day = (RelativeLayout) findViewById(R.id.rl_day);
        rl_day.setOnClickListener(this);
        v_hour = findViewById(R.id.v_hour);
        v_day = findViewById(R.id.v_day);

        listView = (ListView) findViewById(R.id.lv_mine_publish);

        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);

        adapter = new MyBoughtAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hour:
                // Tapping the tab that is already shown does nothing, so no second request is
                // sent; only a real change of pageType reloads.
                if (pageType != 0) {
                    pageType = 0;
                    resetButton();
                }
                break;
            case R.id.rl_day:
                if (pageType != 1) {
                    pageType = 1;
                    resetButton();
                }
                break;
            case R.id.ll_goback:
                MyBoughtParkActivity.this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void getData() {
        // Clearing and refreshing first empties the screen at once, so rows from the previous tab
        // are not shown while the new request is in flight.
        list.clear();
        adapter.notifyDataSetChanged();
        String url = "";
        // pageType and publishType run opposite ways: the hourly tab (pageType 0) asks for
        // publishType=1 and the daily tab (pageType 1) asks for publishType=0.
        if (pageType == 0) {//按小时
            url = RequestUtil.carportBuyLogUrl
                    + "pageList?userId=" + getUserInfo().getUserId()
                    + "&showImgs=true" +
                    "&showSeller=true"
                    + "&publishType=1";
        } else {
            url = RequestUtil.carportBuyLogUrl
                    + "pageList?userId=" + getUserInfo().getUserId()
                    + "&showImgs=true" +
                    "&showSeller=true"
                    + "&publishType=0";//按天
        }
        LogUtil.d("url：" + url);
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        // A reply to a request that a later tab switch has replaced is dropped, so the rows of two
        // requests never land in the one list.
        HttpRequestUtil.get(url, latestReply.to(handler));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    // A failure only hides the dialog and shows a toast; list stays empty, as
                    // getData left it.
                    dialog.dismiss();
                    ToastUtils.showShort("网络繁忙,请稍候再试");
                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    LogUtil.e("我买到的返回数据：" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Both checks are substring tests on the raw text, not key lookups. A
                        // reply whose text has no "data" anywhere leaves list empty and ll_tips
                        // unchanged. The outer "data" value is parsed again as an object holding a
                        // further "data" array.
                        if (response.contains("data")) {
                            String data = object.getString("data");
                            if (data.contains("data")) {
                                JSONObject object1 = new JSONObject(data);
                                JSONArray jsonArray = new JSONArray(object1.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object2 = jsonArray.getJSONObject(i);
                                    Gson gson = new Gson();
                                    // Each array element is mapped to the bean with Gson. When the
                                    // element text contains "buyer", that object is parsed as a
                                    // Seller and stored with setSeller.
                                    BoughtCarPortBean bean = gson.fromJson(object2.toString(), BoughtCarPortBean.class);
                                    if (object2.toString().contains("buyer")) {
                                        JSONObject object3 = new JSONObject(object2.toString());
                                        bean.setSeller(gson.fromJson(object3.getString("buyer"), Seller.class));
                                    }
                                    list.add(bean);
                                }
                                LogUtil.e("list.size:" + list.size());
                                // The tips view shows only when the reply parsed into zero rows,
                                // for example an empty inner array.
                                if (list.size() == 0) {
                                    ll_tips.setVisibility(View.VISIBLE);
                                } else {
                                    ll_tips.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }


                    } catch (JSONException e) {
                        // On malformed JSON, the rows added before the error stay in list, and
                        // neither the adapter nor ll_tips is updated here.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Called from onCreate and on each real tab change. It always ends by reloading, so the
     * styling and the data for the chosen tab stay in step.
     */
    private void resetButton() {
        if (pageType == 0) {//按小时
            // The selected tab gets the red caption and a visible underline. The other tab is
            // black with its underline INVISIBLE, which keeps its layout space so the tabs do not
            // shift.
            tv_hour.setTextColor(getResources().getColor(R.color.red));
            tv_day.setTextColor(getResources().getColor(R.color.text_black));
            v_hour.setVisibility(View.VISIBLE);
            v_day.setVisibility(View.INVISIBLE);
        } else {
            tv_hour.setTextColor(getResources().getColor(R.color.text_black));
            tv_day.setTextColor(getResources().getColor(R.color.red));
            v_hour.setVisibility(View.INVISIBLE);
            v_day.setVisibility(View.VISIBLE);
        }
        getData();
    }
}
