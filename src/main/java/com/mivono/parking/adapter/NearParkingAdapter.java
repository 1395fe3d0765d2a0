/*
 * Shows nearby parking lots, each row with a title, a distance, a price description, a payment
 * method and a navigate button. The navigate button reads the static FindParkActivity.sLatLng when
 * clicked and opens a dialog. From it the user either plans a route with the Baidu navigation SDK,
 * whose callback in DemoRoutePlanListener starts BNDemoGuideActivity, or hands the trip to the
 * Baidu Maps app. The static activityList is checked before the guide screen is started, so a
 * second one is not opened while one is listed.
 */
package com.mivono.parking.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.mivono.parking.R;
import com.mivono.parking.activitys.BNDemoGuideActivity;
import com.mivono.parking.activitys.FindParkActivity;
import com.mivono.parking.bean.Park;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class NearParkingAdapter extends BaseAdapter {
    private List<Park> list;
	private float distance1;
	private Context context;
    /**
     * Shared by every adapter instance. onJumpToNavigator skips starting the guide screen when any
     * activity in it has a class name ending in BNDemoGuideActivity; this class only reads it.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();
    private ViewHolder holder;
    private BaiduMap mBaiduMap;
    private Double latitude;
    private Double longitude;
    private Park detailbean;
    private LatLng sLatLng;
    /**
     * Keeps the list by reference. The context is later cast to Activity for the navigator, so it
     * must be an Activity.
     */
    public NearParkingAdapter(Context context, List<Park> list,LatLng sLatLng) {
		this.list = list;
		this.context = context;
        this.sLatLng = sLatLng;
	}

    /** The position distances are measured from, after a new fix. */
    public void setLatLng(LatLng sLatLng) {
        this.sLatLng = sLatLng;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Park, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(23)
    @Override
	public View getView(final int position, View view, ViewGroup parent) {
 ViewHolder holder;
if (view==null){
             // Inflated with a null parent, so the root element's layout attributes from the XML
             // are ignored.
             view = LayoutInflater.from(context).inflate(R.layout.nearparkinglist_item, null );
    holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.price = (TextView) view.findViewById(R.id.tv_price);// 车位价格
				holder.distance = (TextView) view.findViewById(R.id.tv_distance);// 距离
				holder.amount = (TextView) view.findViewById(R.id.tv_amount);// 剩余空位
                holder.tv_online_pay = (TextView) view.findViewById(R.id.tv_online_pay);// 支付方式
                holder.gohere = (LinearLayout) view.findViewById(R.id.ll_navigation);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
           
			holder.title.setText(list.get(position).getTitle());
            // The distance uses the sLatLng from the constructor or setLatLng, not the one read at
            // click time.
            // Every Park needs parseable lat and lng strings, since parseDouble throws on null or
            // malformed input.
            double shortDistance = FindParkActivity.GetShortDistance(sLatLng, new LatLng(Double.parseDouble(list.get(position).getMapLat()),Double.parseDouble(list.get(position).getMapLng())));
            holder.distance.setText("距离您"+Utils.DistanceFormat(shortDistance+""));
            holder.price.setText(list.get(position).getPriceDes());
        // 10001 在线支付，其他为现金支付
            if (list.get(position).getDes().equals("10001")){
                holder.tv_online_pay.setText("在线支付");
                holder.tv_online_pay.setTextColor(context.getResources().getColor(R.color.green));
            }else{
                holder.tv_online_pay.setText("现金支付");
                holder.tv_online_pay.setTextColor(context.getResources().getColor(R.color.text_gray_light));
            }
			// A new listener is set on every bind, replacing whatever a recycled row held, and it
			// captures this row's final position.
			holder.gohere.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View arg0) {
                    // With no current position in FindParkActivity.sLatLng, the click does
                    // nothing. With a position but missing destination coordinates, a toast asks
                    // the user to refresh and retry.
                    if(FindParkActivity.sLatLng!=null) {
                        if ((list.get(position).getMapLat() != null) && (list.get(position).getMapLng() != null)) {
                            startNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                        } else {
                            ToastUtils.showShort("目的地信息错误,请刷新后重试。");
                        }
                    }
                    }

			    private void startNavi(BNRoutePlanNode.CoordinateType coType) {
                    // The start coordinates come from the static field at click time and are
                    // captured by the dialog listener below.
                    double qBdLon = FindParkActivity.sLatLng.longitude;
                    double qBdLat = FindParkActivity.sLatLng.latitude;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The item index picks the action: 0 for built-in navigation, 1 for the Baidu
                    // Maps app and 2 for cancel, which only closes the dialog.
                    builder.setItems(new String[]{"内置导航","百度地图","取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    LogUtil.e("routeplanToNavi");
                                    BNRoutePlanNode sNode = null;
                                    BNRoutePlanNode eNode = null;
                                    // BNRoutePlanNode takes longitude before latitude, the reverse
                                    // of LatLng, and BD09LL marks both nodes as Baidu coordinates.
                                    sNode = new BNRoutePlanNode(qBdLon, qBdLat, "导航开始地址", null, coType);
                                    eNode = new BNRoutePlanNode(Double.parseDouble(list.get(position).getMapLng()), Double.parseDouble(list.get(position).getMapLat()), "导航结束地址", null, coType);
                                    if (sNode != null && eNode != null) {
                                        // This local list of two nodes, start then end, shadows
                                        // the Park list field for the rest of the block.
                                        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                                        list.add(sNode);
                                        list.add(eNode);
                                        // context is cast to Activity here. Once the route is
                                        // planned, the SDK calls onJumpToNavigator on the
                                        // listener, which carries the start node.
                                        BaiduNaviManager.getInstance().launchNavigator((Activity) context, list, 1, true, new DemoRoutePlanListener(sNode));
                                    }
                                    break;
                                case 1:
                                    ToastUtils.showLong("正在调起百度地图(如果失败，请手动打开百度地图后重试。)");
                                    if ((list.get(position).getMapLng() != null) && (list.get(position).getMapLat() != null)) {
                                        // LatLng takes latitude first, unlike the route nodes
                                        // built for the built-in navigator.
                                        LatLng p1 = new LatLng(qBdLat, qBdLon);// 当前位置经纬度
                                        LatLng p2 = new LatLng(Double.parseDouble(list.get(position).getMapLat()),Double.parseDouble(list.get(position).getMapLng()));
                                        NaviParaOption para = new NaviParaOption().startPoint(p1).endPoint(p2)
                                                .startName("我的位置").endName("目的地");
                                        // Web navigation is enabled on the SDK before the map app
                                        // is invoked with the named start and end points.
                                        BaiduMapNavigation.setSupportWebNavi(true);
                                        BaiduMapNavigation.openBaiduMapNavi(para, context);// 调起百度地图
                                    }
                                    break;
                                case 2:
                                    break;
                            }
                        }
                    }).show();
                }

            });
		return view;
	}

    /**
     * Receives the SDK's route-plan result for one start node. On success it opens the guide
     * screen unless one is already listed in activityList, and a failed plan does nothing.
     */
    class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

                    private BNRoutePlanNode mBNRoutePlanNode = null;
                    public DemoRoutePlanListener(BNRoutePlanNode node) {
                        mBNRoutePlanNode = node;
                    }

                    @Override
                    public void onJumpToNavigator() {
                        for (Activity ac : activityList) {
                            if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
                                return;
                            }
                        }
                        // The start node travels to BNDemoGuideActivity as a Serializable extra
                        // under ROUTE_PLAN_NODE.
                        Intent intent = new Intent(context, BNDemoGuideActivity.class);
                        LogUtil.e("Intent跳转");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onRoutePlanFailed() {
                    }
                }
    /**
     * Bundle key under which the route-plan start node is handed to the guide screen.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    /**
     * Holds the looked-up views of one row and is kept as the row's tag.
     */
    public static class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView distance;
		public TextView amount;
		public TextView address;
        public TextView tv_online_pay;
        public LinearLayout gohere;
	}

}
