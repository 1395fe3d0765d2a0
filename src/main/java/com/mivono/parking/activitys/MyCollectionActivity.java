/*
 * Lists the parking spots the signed-in user has collected, on an hourly tab and a daily tab
 * chosen by pageType. resetButton restyles the tabs and calls getData, which builds a newest-first
 * list query and sends it while the loading dialog shows. handler then rebuilds infoList from the
 * reply, pairing each collection record with its carport details and seller, and refreshes the
 * shared adapter. A row tap reads the carport state and publish type from infoList, then either
 * shows a toast or opens the matching market detail screen.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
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
import com.mivono.parking.adapter.MyColletionListAdapter;
import com.mivono.parking.bean.MyCollectAllInfo;
import com.mivono.parking.bean.MyColletionInfo;
import com.mivono.parking.bean.Seller;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.LatestReply;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 我的收藏
 *
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_hour, rl_day;
    private TextView tv_day, tv_hour;
    private View v_hour, v_day;
    private LinearLayout ll_tips;
    /**
     * msg.what codes that handler switches on: 1 carries the response text in msg.obj, 0 is a
     * failed request.
     */
    public final int HANDLER_REQUEST_SUCCESS = 1;
    public final int HANDLER_REQUEST_FAIL = 0;
    private AnimalDialog dialog;

    /**
     * Backing list of the adapter. Only handler clears and refills it, so after a tab switch the
     * previous tab's rows stay visible until the new reply is handled.
     */
    private ArrayList<MyCollectAllInfo> infoList = new ArrayList<>();
    private MyColletionListAdapter adapter;

    private int pageType = 0;//0为小时,1位天
    private LatestReply latestReply = new LatestReply();//只处理最后一个请求的返回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection_layout);
        initView();
        resetButton();
        // resetButton already ends with getData, so this sends a second identical request at
        // startup.
        getData();
    }

    private void initView() {
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        rl_hour = (RelativeLayout) findViewById(R.id.rl_hour);
        rl_hour.setOnClickListener(this);
        rl_day = (RelativeLayout) findViewById(R.id.rl_day);
        rl_day.setOnClickListener(this);
        v_hour = findViewById(R.id.v_hour);
        v_day = findViewById(R.id.v_day);

        LinearLayout ll_goBack = (LinearLayout) findViewById(R.id.ll_goback);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);

        ll_goBack.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_parkcolletion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // States are compared as strings: "1" (bought) and "2" (removed) only show a
                // toast, "0" opens a detail screen, and any other value does nothing. The state
                // checked is the carportInfo state that handler writes back after Gson parsing.
                if (infoList.get(position).getMyColletionInfo().getState().equals("1")) {
                    ToastUtils.showShort("该车位已被购买");
                } else if (infoList.get(position).getMyColletionInfo().getState().equals("0")) {
                    // publishType "1" opens the hourly market detail and "0" the daily one. The
                    // carport id is passed as a String through the + "" join.
                    if ("1".equals(infoList.get(position).getMyColletionInfo().getPublishType())) {//按小时
                        Intent intent = new Intent(MyCollectionActivity.this, MarketDetailWithHourActivity.class);
                        intent.putExtra("id", infoList.get(position).getMyColletionInfo().getId() + "");
                        startActivity(intent);
                    } else if ("0".equals(infoList.get(position).getMyColletionInfo().getPublishType())) {//按天
                        Intent intent = new Intent(MyCollectionActivity.this, MarketDetailWithDayActivity.class);
                        intent.putExtra("id", infoList.get(position).getMyColletionInfo().getId() + "");
                        startActivity(intent);
                    }
                } else if (infoList.get(position).getMyColletionInfo().getState().equals("2")) {
                    ToastUtils.showShort("该车位已下架");
                }
            }
        });

        adapter = new MyColletionListAdapter(this, infoList);
        listView.setAdapter(adapter);
    }

    private void getData() {
        String order = "";
        try {
            // URLEncoder uses form encoding, so spaces become plus signs and "order by id desc" is
            // sent as order+by+id+desc. If UTF-8 were rejected, order would stay empty and
            // pagerOrder would be sent with no value.
            order = URLEncoder.encode("order by id desc", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "";

        // pageType 0 (hourly) sends publishType=1, and pageType 1 (daily) sends publishType=0.
        // pageSize=1000 asks for up to 1000 records in one page, and state=1 is a fixed filter.
        if (pageType == 0) {//按小时
            url = RequestUtil.carportCollectUrl
                    + "pageList?userId=" + getUserInfo().getUserId()
                    + "&showImgs=true" +
                    "&showSeller=true" + "&pageSize=1000&state=1&pagerOrder=" + order + "&publishType=1";
        } else {
            url = RequestUtil.carportCollectUrl
                    + "pageList?userId=" + getUserInfo().getUserId()
                    + "&showImgs=true" +
                    "&showSeller=true" + "&pageSize=1000&state=1&pagerOrder=" + order + "&publishType=0";//按天
        }
        LogUtil.e("我的收藏："+url);
        // The dialog is made once and reused; handler dismisses it on both outcomes.
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        //切换标签后,之前请求的返回不再处理
        HttpRequestUtil.get(url, latestReply.to(handler));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_REQUEST_FAIL:
                    // A failed request only hides the dialog. infoList and the tips view keep
                    // their previous contents, and no toast is shown.
                    dialog.dismiss();
                    break;

                case HANDLER_REQUEST_SUCCESS:
                    dialog.dismiss();
                    // Clearing here, not in getData, means infoList is rebuilt in full from each
                    // reply that is handled.
                    infoList.clear();
                    String response = (String) msg.obj;
                    LogUtil.e("我的收藏返回数据："+response);
                    try {

                        JSONObject object=new JSONObject(response);
                        // Text checks pick the path. Without "data" anywhere in the reply, nothing
                        // is parsed and only the final refresh runs, so an empty list shows with
                        // ll_tips unchanged.
                        if (response.contains("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data.toString().contains("data")) {
                                JSONArray dataJ = data.getJSONArray("data");
                                // An empty array shows the tips view and leaves through break.
                                // That break exits the switch and skips the refresh at the end,
                                // which is why the refresh just above it is needed.
                                if(dataJ.length() == 0){
                                    ll_tips.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                                for (int i = 0; i < dataJ.length(); i++) {
                                    MyCollectAllInfo info = new MyCollectAllInfo();
                                    // Elements whose text lacks "carportInfo" are skipped, so
                                    // infoList can end up shorter than the array, or empty; the
                                    // check after the loop handles both cases.
                                    if(dataJ.get(i).toString().contains("carportInfo")) {
                                        JSONObject object1 = (JSONObject) dataJ.get(i);
                                        info.setCreateTime(object1.getString("createTime"));
                                        info.setUpdateTime(object1.getString("updateTime"));
                                        info.setUserName(object1.getString("userName"));
                                        info.setState(object1.getString("state"));
                                        // Integer.parseInt reads the text of each numeric field. A
                                        // non-numeric value throws NumberFormatException, which
                                        // the JSONException catch below does not handle.
                                        info.setId(Integer.parseInt(object1.getString("id")));
                                        info.setCarportId(Integer.parseInt(object1.getString("carportId")));
                                        info.setUserId(Integer.parseInt(object1.getString("userId")));
                                        JSONObject carportInfo = object1.getJSONObject("carportInfo");
                                        // state is read as text before the Gson mapping and set
                                        // back after it, so getState() returns the exact string
                                        // the click listener compares; for example, a JSON number
                                        // 0 becomes "0".
                                        String state = carportInfo.getString("state");
                                        Gson gson = new Gson();
                                        MyColletionInfo myColletionInfo = gson.fromJson(carportInfo.toString(), MyColletionInfo.class);//carportInfo解析
                                        myColletionInfo.setState(state);
                                        // If the record's text mentions a seller, that object is
                                        // mapped with the same Gson instance and attached to info,
                                        // not to myColletionInfo.
                                        if (object1.toString().contains("seller")) {
                                            JSONObject jsonObject = new JSONObject(object1.toString());
                                            String seller = jsonObject.getString("seller");
                                            Seller sellerBean = gson.fromJson(seller, Seller.class);//seller解析
                                            info.setSeller(sellerBean);
                                        }
                                        info.setMyColletionInfo(myColletionInfo);
                                        infoList.add(info);
                                        LogUtil.e("infoList.size()=" + infoList.size());
                                    }
                                }
                                // ll_tips shows only when no element carried carportInfo. For
                                // example, three elements with one lacking carportInfo give two
                                // rows and hide the tips.
                                if (infoList.size() == 0) {
                                    ll_tips.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ll_tips.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Items parsed before the error remain in infoList.
                        e.printStackTrace();
                    }
                    // Runs after a JSONException or a reply without data too, so the list never
                    // keeps showing rows that infoList no longer has.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hour:
                // Tapping the tab that is already shown sends no request; only a change of
                // pageType restyles and reloads.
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
                MyCollectionActivity.this.finish();
                break;
        }
    }

    /**
     * Always ends with getData, so each call reloads the tab that pageType now names. The selected
     * tab's underline is VISIBLE and the other's INVISIBLE, which keeps its layout space.
     */
    private void resetButton() {
        if (pageType == 0) {//按小时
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
