/*
 * Lists the parking spaces the current user has published, under two tabs selected by pageType.
 * resetButton repaints the tab highlight and calls getData, which requests up to 1000 entries,
 * newest first, filtered by publishType. The reply is routed through latestReply to handler, which
 * parses the nested JSON into publishInfoList and refreshes the adapter. Tapping an item opens a
 * detail or order screen chosen by the item's state and publishType.
 */
package com.mivono.parking.activitys;

import android.content.Context;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.MyPublishAdapter;
import com.mivono.parking.bean.MyPublishInfo;
import com.mivono.parking.bean.Seller;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.LatestReply;
import com.mivono.parking.utils.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyPublishActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;
    private Context context;
    private ListView listView;
    private TextView tv_day, tv_hour;
    private RelativeLayout rl_day, rl_hour;
    private LinearLayout ll_tips;//没有数据提示
    private MyPublishAdapter adapter;
    private View v_day;//自由车位下面的红色横线
    private View v_hour;//预约车位下面的红色横线
    /**
     * Created on the first getData call and reused afterwards; handler dismisses it on both
     * success and error.
     */
    private AnimalDialog dialog;//自定义等待Dialog

    /**
     * Compared with msg.what in handler to tell a failed request from a successful one.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1;//网络请求成功
    public final int HANDLER_NETWORK_ERROR = 0;//网络请求失败
    private ArrayList<MyPublishInfo> publishInfoList = new ArrayList<MyPublishInfo>();//存放车位
    /**
     * The tab and the query value are inverted: pageType 0 requests publishType=1, and pageType 1
     * requests publishType=0.
     */
    private int pageType = 0;//默认为预约车位 0,自由车位1
    private LatestReply latestReply = new LatestReply();//只处理最后一个请求的返回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish_layout);
        context = this;
        initView();
        // With pageType 0, resetButton highlights the first tab and also issues a request through
        // getData.
        resetButton();
        setListener();
        getData();
    }

    /**
     * 添加监听器
     */
    private void setListener() {
        ll_goback.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("我点击的id:" + publishInfoList.get(position).getId());
                // State "0" opens a market detail screen, "1" opens an order detail screen with
                // linkman "buyer", and "2" only shows a toast. Any other state does nothing.
                switch (publishInfoList.get(position).getState()) {
                    case "0"://车位上线中
                        LogUtil.e("车位上线中");

                        // publishType "0" selects the day screens and "1" the hour screens, the
                        // same mapping used under state "1". Any other value opens nothing.
                        if ("0".equals(publishInfoList.get(position).getPublishType())) {
                            Intent intent = new Intent(context, MarketDetailWithDayActivity.class);
                            intent.putExtra("id", "" + publishInfoList.get(position).getId());//车位ID
                            context.startActivity(intent);
                        } else if ("1".equals(publishInfoList.get(position).getPublishType())) {
                            Intent intent = new Intent(context, MarketDetailWithHourActivity.class);
                            intent.putExtra("id", "" + publishInfoList.get(position).getId());//车位ID
                            context.startActivity(intent);

                        }
                        break;
                    case "1"://车位被购买了
                        LogUtil.e("车位被购买了");
                        //联系买家
                        if ("0".equals(publishInfoList.get(position).getPublishType())) {
                            Intent intent = new Intent(context, OrderDetailsWithDayActivity.class);
                            LogUtil.e("id=" + publishInfoList.get(position).getId());
                            intent.putExtra("linkman","buyer");
                            intent.putExtra("id", "" + publishInfoList.get(position).getId());//车位ID
                            context.startActivity(intent);
                        } else if ("1".equals(publishInfoList.get(position).getPublishType())) {
                            Intent intent = new Intent(context, OrderDetailsWithHourActivity.class);
                            LogUtil.e("id=" + publishInfoList.get(position).getId());
                            intent.putExtra("linkman","buyer");
                            intent.putExtra("id", "" + publishInfoList.get(position).getId());//车位ID
                            // Only the hour order screen receives the item's buy log.
                            intent.putExtra("BoughtCarPortBean", publishInfoList.get(position).getBuyLog());
                            context.startActivity(intent);

                        }

                        break;
                    case "2"://车位下线了
                        LogUtil.e("车位下线了");
                        Toast.makeText(context, "车位已下线", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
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
        adapter = new MyPublishAdapter(context, publishInfoList);
        listView.setAdapter(adapter);
        // The tips layout is the list's empty view, so ListView shows it whenever the adapter
        // reports no items.
        listView.setEmptyView(ll_tips);
        ll_tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hour://预约
                // The check stops a tap on the tab already selected from repainting and fetching
                // again.
                if (pageType != 0) {
                    pageType = 0;
                    resetButton();
                }

                break;
            case R.id.rl_day://自由
                if (pageType != 1) {
                    pageType = 1;
                    resetButton();
                }

                break;
            case R.id.ll_goback:
                finish();
                break;
        }
    }

    /**
     * 得到数据
     */
    private void getData() {
        String pagerOrder = "";
        try {
            // Spaces become "+", so the clause is sent as "order+by+create_time+desc". If encoding
            // throws, pagerOrder stays empty.
            pagerOrder = URLEncoder.encode("order by create_time desc", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url;

        if (pageType == 0) {//0表示预约车位
            // pageSize=1000 loads all entries as a single page; showBuyer=true asks for the buyer
            // of each space.
            url = RequestUtil.carportInfoUrl + "pageList?userId=" + getUserInfo().getUserId() + "&showBuyer=true&pageSize=1000&pagerOrder=" + pagerOrder + "&publishType=1";
        } else {
            url = RequestUtil.carportInfoUrl + "pageList?userId=" + getUserInfo().getUserId() + "&showBuyer=true&pageSize=1000&pagerOrder=" + pagerOrder + "&publishType=0";
        }

        LogUtil.e("我的发布：" + url);
        LogUtil.e("请求前：  ");
        if (dialog == null) {
            dialog = new AnimalDialog(context);
        }
        dialog.show();
        //切换标签后,之前请求的返回不再处理
        HttpRequestUtil.get(url, latestReply.to(handler));
    }

    //网络请求结果操作
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    Toast.makeText(context, "网络繁忙,请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String result = (String) msg.obj;
                    LogUtil.e("我的发布返回数据：" + result);
                    // Clearing the list before parsing means a failed parse leaves the list empty
                    // instead of showing the previous tab's entries.
                    publishInfoList.clear();
                    adapter.notifyDataSetChanged();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects the reply's "data" to hold another object whose own "data" is
                        // the array. getString returns that inner object as text, which is then
                        // parsed again. The contains checks skip parsing when either key is
                        // absent.
                        if (result.contains("data")) {
                            String data = jsonObject.getString("data");
                            if (data.contains("data")) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                JSONArray jsonArray = new JSONArray(jsonObject1.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    Gson gson = new Gson();
                                    MyPublishInfo info = gson.fromJson(jsonObject2.toString(), MyPublishInfo.class);
                                    // When a "buyer" key is present, that object is decoded as a
                                    // Seller and attached with setSeller.
                                    if (jsonObject2.toString().contains("buyer")) {
                                        info.setSeller(gson.fromJson(new JSONObject(jsonObject2.toString()).getString("buyer"), Seller.class));
                                    }

                                    publishInfoList.add(info);
                                    LogUtil.e("publishInfoList.size():" + publishInfoList.size());
                                    // Runs after each add, so with a non-empty array the tips end
                                    // up hidden; an empty array leaves their visibility unchanged.
                                    if (publishInfoList.size() == 0) {
                                        ll_tips.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_tips.setVisibility(View.GONE);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * 重置按钮状态
     */
    private void resetButton() {
        if (pageType == 0) {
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
