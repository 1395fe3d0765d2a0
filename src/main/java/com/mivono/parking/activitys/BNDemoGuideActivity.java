package com.mivono.parking.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.mivono.parking.R;
import com.mivono.parking.adapter.NearParkingAdapter;

/**
 * 导航页: 显示传入的路线起点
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
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(FindParkActivity.ROUTE_PLAN_NODE);
        ((TextView) findViewById(R.id.tv_node_name)).setText(node.getName());
        ((TextView) findViewById(R.id.tv_node_location)).setText("经度:" + node.getLongitude() + "  纬度:" + node.getLatitude());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FindParkActivity.activityList.remove(this);
        NearParkingAdapter.activityList.remove(this);
        OrderDetailsWithHourActivity.activityList.remove(this);
    }
}
