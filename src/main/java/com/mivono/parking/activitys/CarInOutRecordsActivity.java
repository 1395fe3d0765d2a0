/*
 * Shows the signed-in user's car entry and exit records in a swipeable list and lets the user
 * delete one. onCreate builds the views and an adapter over the list field, then getData sends a
 * GET whose reply reaches handler. That handler turns each element of the reply's data array into
 * a CarsInOutRecordsInfo, appends it and refreshes the adapter. Tapping the first swipe-menu
 * button on a row sends a delete POST through deleteRecord, and deleteHandler removes that record
 * from the list when the server answers with status 1. A loading dialog, created once and reused,
 * covers the initial load only.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.CarsInOutRecordsAdapter;
import com.mivono.parking.bean.CarsInOutRecordsInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.swipemenu.SwipeMenu;
import com.mivono.parking.view.swipemenu.SwipeMenuCreator;
import com.mivono.parking.view.swipemenu.SwipeMenuItem;
import com.mivono.parking.view.swipemenu.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 停车记录
 */
public class CarInOutRecordsActivity extends BaseActivity implements View.OnClickListener{

    private SwipeMenuListView lv_carsinoutrecords;
    private LinearLayout ll_tips;
    Intent intent;
    private CarsInOutRecordsAdapter adapter;
    /**
     * Both handlers compare msg.what with these two codes; a message carrying any other code falls
     * to default and is ignored.
     */
    public final int HANDLER_NETWORK_SUCCESS = 1;
    public final int HANDLER_NETWORK_ERROR = 0;
    /**
     * The adapter is given this list, so rows change only after the list is edited and
     * notifyDataSetChanged is called; the load appends to it and deletes remove from it.
     */
    private ArrayList<CarsInOutRecordsInfo> list = new ArrayList<CarsInOutRecordsInfo>();

    /**
     * delPosition is a row index into list, read only by deleteRecord; delRecord is the record the
     * delete reply being handled removes.
     */
    private int delPosition;
    private CarsInOutRecordsInfo delRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carsinoutrecords_layout);
        initView();
        getData();
    }

    private void getData() {
        // The sort clause is URL-encoded because it contains spaces, which URLEncoder turns into
        // plus signs, giving order+by+create_time+desc. UTF-8 is a charset every Java runtime
        // supports, so the catch, which would leave orderDesc empty, is not expected to run.
        String orderInfo = "order by create_time desc";
        String orderDesc = "";
        try {
            orderDesc = URLEncoder.encode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The user id comes from the stored login info, and both values travel in the query string
        // of a plain GET.
        String url = RequestUtil.carsinoutrecordsUrl + "?userId=" + getUserInfo().getUserId() + "&pagerOrder=" + orderDesc ;
        LogUtil.e("停车记录："+url);
        // The dialog is built on first use and reused; the reply handler dismisses it on both
        // success and error.
        if (dialog == null){
            dialog = new AnimalDialog(this);
        }
        dialog.show();
        // The reply arrives on handler as a Message whose what is one of the two codes above and,
        // on success, whose obj is the body text.
        HttpRequestUtil.get(url,handler);
    }

    private AnimalDialog dialog;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();

                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        // Parsing the whole body first means a body that is not a JSON object
                        // throws here, so no rows are added; the dialog is already closed by then.
                        jsonObject = new JSONObject(response);
                        LogUtil.e("停车记录返回数据："+response);
                        // contains is a plain substring test that passes whenever the text data
                        // appears anywhere in the body; if there is no top-level data field,
                        // getString throws and the catch skips the update.
                        if (response.contains("data")){
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = new JSONArray(object.getString("data"));
                            // Each element is serialized back to text and mapped by Gson onto
                            // CarsInOutRecordsInfo, then appended after any rows already in the
                            // list.
                            for (int i = 0; i < jsonArray.length();i++){
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                CarsInOutRecordsInfo bean = new Gson().fromJson(object1.toString(), CarsInOutRecordsInfo.class);
                                list.add(bean);
                            }
                            // An empty list reveals ll_tips instead of refreshing the adapter;
                            // with one or more records the list view is refreshed.
                            if (list.size() == 0){
                                ll_tips.setVisibility(View.VISIBLE);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                            LogUtil.e(""+list.size());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };

    private void initView() {
        LinearLayout ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        lv_carsinoutrecords = (SwipeMenuListView) findViewById(R.id.lv_carsinoutrecords);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ll_goback.setOnClickListener(this);

        // The adapter is handed the list field itself, which the handlers later edit before
        // calling notifyDataSetChanged.
        adapter = new CarsInOutRecordsAdapter(this,list);
        lv_carsinoutrecords.setAdapter(adapter);

        // The menu built for a row depends on the adapter's view type: type 0 gets one button,
        // types 1 and 2 get two, and any other type gets none. Every button shows the delete icon
        // and is 90 dp wide; only the colors differ.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                Log.i("info","type="+menu.getViewType());
                // Create different menus depending on the view type
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                    case 2:
                        createMenu3(menu);
                        break;
                }
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
                // dp2px turns 90 dp into pixels for this screen, for example 180 px at a density
                // of 2.0.
                item1.setWidth(dp2px(90));
                item1.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(item1);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0,
                        0x3F)));
                item1.setWidth(dp2px(90));
                item1.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(item2);
            }

            private void createMenu3(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                item1.setWidth(dp2px(90));
                item1.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(item2);
            }
        };

        // set creator
        lv_carsinoutrecords.setMenuCreator(creator);

        // listen for menu item clicks
        lv_carsinoutrecords.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the button's place within the row's menu; only the first button acts,
                // so the second button that types 1 and 2 add does nothing when tapped.
                switch (index){
                    case 0:
                        //删除进出场记录
                        LogUtil.e("删除了第:"+position + "条,id=" + list.get(position).getId());
                        // The delete request is asynchronous, so the row index is kept in a field
                        // for deleteRecord, which sends the record at delPosition. Its reply
                        // removes that record, wherever it sits when the reply arrives.
                        delPosition = position;
                        deleteRecord();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 删除选中的停车记录
     */
    private void deleteRecord() {
        // The server receives isDel=1 and the id of the row at delPosition. The same record object
        // is kept in record so the reply can find it with list.remove even if rows have shifted.
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("isDel",1+""),
                new OkHttpClientManager.Param("id",list.get(delPosition).getId()+""),
        };
        final CarsInOutRecordsInfo record = list.get(delPosition);
        // Each request gets its own handler, so its reply removes the record it was sent for even
        // when another delete was started before it arrived.
        HttpRequestUtil.post(RequestUtil.carsinoutDeleteUrl,getUserInfo().getToken(),params,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // delRecord is set just before deleteHandler.handleMessage is called directly
                // within this same call, so deleteHandler reads the record belonging to this
                // reply.
                delRecord = record;
                deleteHandler.handleMessage(msg);
            }
        });
    }

    /**
     * Runs through direct calls from the per-request handler created in deleteRecord, which set
     * delRecord first.
     */
    private Handler deleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    // A failed request leaves the list as it was and only shows a toast.
                    ToastUtils.showShort("网络通信错误,请稍后再试");
                    break;
                case HANDLER_NETWORK_SUCCESS:
                    String response = (String) msg.obj;
                    LogUtil.e("删除response:"+response);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // As in the load, contains is a substring test; if status is not a
                        // top-level field, get throws and the catch leaves the list unchanged.
                        if (response.contains("status")){
                            LogUtil.e("status:" + jsonObject.get("status").toString());
                            // Comparing the toString result with 1 accepts the status as either
                            // the number 1 or the string 1. list.remove drops the first element
                            // equal to delRecord and changes nothing if it is no longer there; any
                            // other status keeps the row.
                            if (jsonObject.get("status").toString().equals("1")){
                                list.remove(delRecord);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.ll_goback://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates, so 90 dp at a
     * density of 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
