/*
 * Shows the signed-in user's car entry and exit records in a list. onCreate builds the views, and
 * initData binds the back button and list to one shared ArrayList through the adapter, then sends
 * a single GET for the user's records ordered by creation time, newest first. The reply comes back
 * on inOutHandler, which rebuilds that same list from the reply's "data" array and tells the
 * adapter to redraw.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ParkingMessageListViewAdapter;
import com.mivono.parking.bean.CarsInOutRecordsInfo;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ParkingMessageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;
    private ListView rlv_message;
    /**
     * Handed to the adapter once in initData and afterwards only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<CarsInOutRecordsInfo> list = new ArrayList<>();
    private ParkingMessageListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_message_layout);
        initData();
    }

    private void initData() {
        ll_goback = (LinearLayout)findViewById(R.id.ll_goback);
        ll_goback.setOnClickListener(this);
        rlv_message = (ListView)findViewById(R.id.rlv_message);
        adapter = new ParkingMessageListViewAdapter(this, list);
        rlv_message.setAdapter(adapter);

        rlv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextUtils.isEmpty(list.get(position).getOutDate());
            }
        });

        // The order clause is URL-encoded so its spaces survive in the query string, e.g. "order
        // by create_time desc" becomes "order+by+create_time+desc"; if encoding throws, the
        // parameter is sent empty.
        String pagerOrder = "";
        try {
            pagerOrder = URLEncoder.encode("order by create_time desc", "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The query carries the current user's id and the encoded order clause.
        String inOutUrl = RequestUtil.carsinoutUrl + "/queryInOrOut?userId="+getUserInfo().getUserId()+"&pagerOrder=" + pagerOrder;
        LogUtil.e("inOutUrl:" + inOutUrl);
        // The reply is delivered to inOutHandler; only the success code is handled there.
        HttpRequestUtil.get(inOutUrl, inOutHandler);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the list and adapter directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler inOutHandler = new Handler(){
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    // Cleared first so each reply replaces the rows instead of appending to them.
                    list.clear();
                    String res = (String) msg.obj;
                    try {
                        // The text check only gates parsing; the reply is read as an object whose
                        // "data" field holds a JSON array of records.
                        if (res.contains("data")) {
                            LogUtil.e("data：" + res);
                            JSONObject object = new JSONObject(res);
                            JSONArray array = new JSONArray(object.getString("data"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Each array element is turned back into text and mapped by Gson
                                // onto CarsInOutRecordsInfo by matching field names.
                                CarsInOutRecordsInfo info = new Gson().fromJson(obj.toString(), CarsInOutRecordsInfo.class);
                                list.add(info);
                            }
                            // Called once, after all records of the reply have been added.
                            adapter.notifyDataSetChanged();
                            LogUtil.e(list.size() + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            default:
                break;
        }
    }
}
