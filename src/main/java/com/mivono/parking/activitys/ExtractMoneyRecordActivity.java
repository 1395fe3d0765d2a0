/*
 * Loads and shows the current user's withdrawal records. onCreate binds the views first and then
 * calls getData, which shows a progress dialog and issues a GET request for up to 100 records,
 * newest first. The Handler receives the result on the main thread, dismisses the dialog and
 * unpacks a nested JSON response. Each record is appended to the shared list that backs the
 * adapter, and the empty-state tips layout is shown when no records arrive.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ExtractMoneyRecordAdapter;
import com.mivono.parking.bean.ExtractMoneyRecordInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ExtractMoneyRecordActivity extends BaseActivity implements View.OnClickListener {

    private ExtractMoneyRecordAdapter adapter;
    public final int HANDLER_NETWORK_SUCCESS = 1;
    public final int HANDLER_NETWORK_ERROR = 0;
    private AnimalDialog dialog;
    private ArrayList<ExtractMoneyRecordInfo> list = new ArrayList<>();
    private LinearLayout ll_tips;

    /**
     * Handles message code 1 (response text in obj) and code 0 (request failure). Both paths
     * dismiss the dialog, which getData must already have created.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String responseInfo = msg.obj.toString();
                    dialog.dismiss();
                    LogUtil.e("提现记录返回数据：" + responseInfo);

                    try {
                        JSONObject object = new JSONObject(responseInfo);
                        // This is a substring test on the raw text. If "data" appears in the text
                        // but not as a key, getString throws, the catch block swallows it, and
                        // nothing is shown.
                        if (responseInfo.contains("data")) {
                            String data = object.getString("data");
                            // The outer "data" value is expected to be a JSON object whose own
                            // "data" key holds the record array.
                            if (data.contains("data")) {
                                JSONObject jsonObject2 = new JSONObject(data);
                                JSONArray jsonArray2 = new JSONArray(jsonObject2.getString("data"));
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                                    Gson gson = new Gson();
                                    String description = jsonObject1.getString("description");

                                    ExtractMoneyRecordInfo info = new ExtractMoneyRecordInfo();
                                    // The "description" field holds a JSON string that Gson parses
                                    // a second time into the nested description type.
                                    ExtractMoneyRecordInfo.ExtractMoneyRecordDescription recordDescription = gson.fromJson(description, ExtractMoneyRecordInfo.ExtractMoneyRecordDescription.class);

                                    info.setAmount(jsonObject1.getString("amount"));
                                    info.setCreateTime(jsonObject1.getString("createTime"));
                                    info.setId(jsonObject1.getString("id"));
                                    info.setState(jsonObject1.getString("state"));
                                    info.setStateStr(jsonObject1.getString("stateStr"));
                                    info.setUpdateTime(jsonObject1.getString("updateTime"));
                                    info.setUserId(jsonObject1.getString("userId"));
                                    info.setUserName(jsonObject1.getString("userName"));
                                    info.setDescription(recordDescription);

                                    // Records are appended to the list without clearing it first,
                                    // so a repeated request adds them after the existing ones.
                                    list.add(info);
                                }
                                LogUtil.e("提现记录.size = " + list.size());
                                // Both views were bound in initView, which onCreate calls before
                                // getData, so they exist by the time the response arrives.
                                if (list.size() == 0) {
                                    ll_tips.setVisibility(View.VISIBLE);
                                } else {
                                    // The adapter holds this same list instance, so notifying it
                                    // is enough to show the appended rows.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    ToastUtils.showShort("接口失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extractmoneyrecord_layout);
        initView();
        getData();
    }

    private void getData() {
        String userId = "?userId=" + getUserInfo().getUserId();
        // The clause is URL-encoded so its spaces survive in the query string; URLEncoder turns it
        // into "order+by+create_time+desc".
        String oriOrderBy = "order by create_time desc";
        String orderBy = "";
        try {
            orderBy = URLEncoder.encode(oriOrderBy, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With user id 42 the query part becomes
        // "?userId=42&pageSize=100&pagerOrder=order+by+create_time+desc". Only the first 100
        // records are requested.
        String url = RequestUtil.userWithdrawalInfoPagelist + userId + "&pageSize=100&pagerOrder=" + orderBy;
        LogUtil.e("提现记录：" + url);
        // The dialog is created lazily and reused if getData runs again.
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        HttpRequestUtil.get(url, handler);
    }

    private void initView() {
        ListView lv_listview = (ListView) findViewById(R.id.lv_extractmoneyrecord_listview);
        LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ll_goback.setOnClickListener(this);
        // The adapter is built around the field list, which the Handler later fills, so the list
        // must not be replaced with a new instance.
        adapter = new ExtractMoneyRecordAdapter(this, list);
        lv_listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back layout closes the screen.
            case R.id.ll_goback:
                finish();
                break;
        }
    }
}
