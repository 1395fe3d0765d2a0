/*
 * Shows the navigation start node passed in the intent and the last node of the route plan held by
 * BaiduNaviManager, each as name, longitude and latitude. The activity adds itself to three static
 * activityList collections in onCreate and removes itself from them in onDestroy, so those lists
 * hold it only while it is alive.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.mivono.parking.R;
import com.mivono.parking.adapter.NearParkingAdapter;

import java.util.List;

/**
 * 导航页: 显示传入的起点和导航规划的路线终点
 */
public class BNDemoGuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bn_guide);
        // 登记到各入口的列表里,导航页已打开时不再重复打开
        FindParkActivity.activityList.add(this);
        NearParkingAdapter.activityList.add(this);
        OrderDetailsWithHourActivity.activityList.add(this);
        BNRoutePlanNode start = (BNRoutePlanNode) getIntent().getSerializableExtra(FindParkActivity.ROUTE_PLAN_NODE);
        // The end node is the last element, so an empty route list makes the index -1 and the get
        // call throws.
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoutePlanNodes();
        ((TextView) findViewById(R.id.tv_start)).setText(describe(start));
        ((TextView) findViewById(R.id.tv_end)).setText(describe(route.get(route.size() - 1)));
    }

    private String describe(BNRoutePlanNode node) {
        return node.getName() + "  经度:" + node.getLongitude() + "  纬度:" + node.getLatitude();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FindParkActivity.activityList.remove(this);
        NearParkingAdapter.activityList.remove(this);
        OrderDetailsWithHourActivity.activityList.remove(this);
    }
}
