/*
 * Shows the signed-in user's coupons under three tabs: unused, used and expired. initData requests
 * every coupon for the user ID, and the handler splits the JSON reply into three category lists.
 * resetList then copies the list for the active tab into list, which is the array the adapter
 * renders, so list and the category lists must stay in step. When started with the extra type "1",
 * tapping an unused coupon hands that coupon back to the caller and closes the screen.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.CouponListViewAdapter;
import com.mivono.parking.bean.UserCouponModel;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * The views must be bound before any data arrives, because both displayButtonLine and the handler
 * touch them.
 */
public class CouponActivity extends BaseActivity implements OnClickListener {

    private LinearLayout ll_goback;
    private View v_line1, v_line2, v_line3;
    private TextView tv_unuse, tv_uses, tv_expired;
    private LinearLayout ll_unuse, ll_uses, ll_expired;
    private ListView lv_coupon;
    private CouponListViewAdapter adapter;

    private int pageType = 1;// 1未使用优惠券 2 已使用优惠券 3 过期优惠券
    private String type = null;// 是否需要跳转到停车收费页面

    /**
     * This list is handed to the adapter, so it is refilled in place and never replaced; the other
     * three lists hold the sorted coupons.
     */
    private ArrayList<UserCouponModel> list = new ArrayList<UserCouponModel>();
    private ArrayList<UserCouponModel> unuseList = new ArrayList<UserCouponModel>();
    private ArrayList<UserCouponModel> usesList = new ArrayList<UserCouponModel>();
    private ArrayList<UserCouponModel> expiredList = new ArrayList<UserCouponModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_layout);
        // initViews must run first: initData calls displayButtonLine, which uses the tab views,
        // and the reply handler calls resetList, which uses the adapter.
        initViews();
        getExtra();
        initData();
    }

    /**
     * Keeps type at null when the extra is missing, and then taps on list items do nothing.
     */
    private void getExtra() {
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
        }
    }

    /**
     * Highlights the tab for the default pageType of 1 at once, then fires the request. The reply
     * arrives later as a message to handler.
     */
    private void initData() {

        clearLists();
        displayButtonLine();

        String getUserCoupons = RequestUtil.hostUrl + "/mivono-itr-restful/services/userCouponRestful/couponByUserId?userId="
                + this.getUserInfo().getUserId();
        LogUtil.e("url:" + getUserCoupons);
        HttpRequestUtil.get(getUserCoupons, handler);
    }

    /**
     * Only the displayed list is emptied here; the three category lists are filled only by the
     * handler.
     */
    private void clearLists() {
        list.clear();
    }

    private void initViews() {
        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);
        v_line3 = findViewById(R.id.v_line3);
        tv_unuse = (TextView) findViewById(R.id.tv_unuse);
        tv_uses = (TextView) findViewById(R.id.tv_uses);
        tv_expired = (TextView) findViewById(R.id.tv_expired);
        ll_unuse = (LinearLayout) findViewById(R.id.ll_unuse);
        ll_uses = (LinearLayout) findViewById(R.id.ll_uses);
        ll_expired = (LinearLayout) findViewById(R.id.ll_expired);
        ll_unuse.setOnClickListener(this);
        ll_uses.setOnClickListener(this);
        ll_expired.setOnClickListener(this);

        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_goback.setOnClickListener(this);

        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        lv_coupon.setDividerHeight(0);
        adapter = new CouponListViewAdapter(this, list);
        lv_coupon.setAdapter(adapter);
        lv_coupon.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection only works in picking mode. The position indexes unuseList directly,
                // which holds because resetList copies unuseList into list in the same order while
                // pageType is 1.
                if ("1".equals(type)) {
                    switch (pageType) {
                        case 1:
                            UserCouponModel userCouponModel = unuseList.get(position);

                            Intent intent = new Intent(CouponActivity.this, ParkingPayDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // 给bundle添加对象数据
                            bundle.putSerializable("userCouponModel", userCouponModel);
                            // 把之前的bundle数据放入跳转的intent，此时intent包含了数据均为bundle的数据
                            intent.putExtras(bundle);
                            // The result code is the literal 1, not RESULT_OK, so the caller must
                            // check for 1 to read the "userCouponModel" extra.
                            setResult(1, intent);
                            LogUtil.e("finish();");
                            finish();
                            break;

                        case 2:
                            Toast.makeText(CouponActivity.this, "优惠券已使用", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(CouponActivity.this, "优惠券已过期", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_unuse:
                pageType = 1;
                displayButtonLine();
                resetList();
                break;

            case R.id.ll_uses:
                pageType = 2;
                displayButtonLine();
                resetList();
                break;
            case R.id.ll_expired:
                pageType = 3;
                displayButtonLine();
                resetList();
                break;
            case R.id.ll_goback:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Resets all three tabs to plain before marking the active one, so a pageType outside 1 to 3
     * leaves every tab plain.
     */
    private void displayButtonLine() {
        v_line1.setVisibility(View.INVISIBLE);
        v_line2.setVisibility(View.INVISIBLE);
        v_line3.setVisibility(View.INVISIBLE);

        tv_unuse.setTextColor(getResources().getColor(R.color.text_black));
        tv_uses.setTextColor(getResources().getColor(R.color.text_black));
        tv_expired.setTextColor(getResources().getColor(R.color.text_black));

        switch (pageType) {
            case 1:
                v_line1.setVisibility(View.VISIBLE);
                tv_unuse.setTextColor(getResources().getColor(R.color.red));
                break;

            case 2:
                v_line2.setVisibility(View.VISIBLE);
                tv_uses.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                v_line3.setVisibility(View.VISIBLE);
                tv_expired.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }

    /**
     * The adapter holds a reference to list, so it must be told about the change; the data is
     * copied, not swapped.
     */
    private void resetList() {
        list.clear();
        switch (pageType) {
            case 1:
                list.addAll(unuseList);
                break;

            case 2:
                list.addAll(usesList);
                break;

            case 3:
                list.addAll(expiredList);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                LogUtil.e("respons:" + msg.obj);
                String string = (String) msg.obj;

                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // A status other than "1" adds nothing. The code still reaches resetList and
                    // the labels, so on the first load every count shows 0.
                    if ("1".equals(jsonObject.get("status").toString())) {
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserCouponModel model =
                                    gson.fromJson(jsonArray.get(i).toString(), UserCouponModel.class);
                            // The used flag is checked before the end time. For example, a used
                            // coupon whose end time has passed goes to the used list with state
                            // "1", not to expired. Only an unused coupon is checked by
                            // DateInfoUtil.isExpired: it gets state "2" if expired, otherwise "0".
                            if ("1".equals(model.getIsUsed())) {
                                model.setState("1");
                                usesList.add(model);
                            } else {
                                if (DateInfoUtil.isExpired(model.getEndTime())) {
                                    model.setState("2");
                                    expiredList.add(model);
                                } else {
                                    model.setState("0");
                                    unuseList.add(model);
                                }
                            }

                        }
                    }

                    LogUtil.e("list.size:" + list.size());
                    // Fills the rows for whichever tab is active, so a tab switch made before the
                    // reply arrived still shows the right category.
                    resetList();

                    // Each tab label carries its list size; for example, three unused coupons give
                    // "未使用(3)".
                    tv_unuse.setText("未使用(" + unuseList.size() + ")");
                    tv_uses.setText("已使用(" + usesList.size() + ")");
                    tv_expired.setText("已过期(" + expiredList.size() + ")");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
