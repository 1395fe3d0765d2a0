/*
 * Lists parking lots near the user and lets them refresh their position. At creation it copies the
 * position, address and lot list from static fields of FindParkActivity, so that screen must have
 * filled them first, and hands them to a NearParkingAdapter. Pressing relocation starts a Baidu
 * LocationClient, which reports fixes to MyLocationListener. The listener updates the shown
 * address and gives the adapter the new position. onStop and onDestroy stop the client.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.mivono.parking.R;
import com.mivono.parking.adapter.NearParkingAdapter;
import com.mivono.parking.view.ScrollingTextView;

/**
 * 附近停车位列表
 */
public class NearParkingListActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_mapsearch;
	private LinearLayout ll_goback;
	private TextView tv_location_point;
	/**
	 * The position the adapter measures from. It starts as FindParkActivity's value and is
	 * replaced by each successful fix.
	 */
	private LatLng sLatLng;
	private String LocationAddress;
	private TextView tv_relocation;
	private ListView nearparkinglist;
	private LinearLayout rl_canpay;
	private NearParkingAdapter adapter;
	private String LocationDistrict;
	private String LocationCity;
	private String LocationFloor;
	private ScrollingTextView tv_address;

	// 定位所需变量
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * The coordinate system the SDK is asked to use for returned positions.
	 */
	private String tempcoor = "gcj02";
	/**
	 * Interval in milliseconds between repeated location requests, so 1000 gives about one fix per
	 * second while the client runs.
	 */
	private int span = 1000;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private double Latitude;
	private double Longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearparkinglist);
		init();
		initview();
		setlistener();
	}

	// 初始化控件
	private void init() {
		ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
		ll_mapsearch = (LinearLayout) findViewById(R.id.ll_mapsearch);
		tv_address = (ScrollingTextView) findViewById(R.id.tv_address);
		tv_relocation = (TextView) findViewById(R.id.tv_relocation);
		nearparkinglist = (ListView) findViewById(R.id.nearparkinglist);
		rl_canpay = (LinearLayout) findViewById(R.id.rl_canpay);
	}

	private void initview() {
		
		// Read only here, so later fixes change this activity's copy and leave FindParkActivity's
		// static fields as they were.
		sLatLng = FindParkActivity.sLatLng;
		LocationAddress = FindParkActivity.locationaddress;
		tv_address.setText("当前位置是: " + LocationAddress);
		// The adapter is built from FindParkActivity's lot list and this starting position, so no
		// new query is made on this screen.
		adapter = new NearParkingAdapter(NearParkingListActivity.this,FindParkActivity.parklist,sLatLng);
		nearparkinglist.setAdapter(adapter);
	}

	private void setlistener() {
		ll_goback.setOnClickListener(this);
		ll_mapsearch.setOnClickListener(this);
		tv_relocation.setOnClickListener(this);
		rl_canpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goback:
			this.finish();
			break;
		// Back and map search both just finish, which returns to the activity below in the back
		// stack.
		case R.id.ll_mapsearch:
			this.finish();
			break;
		case R.id.tv_relocation:
			// Each press stops the previous LocationClient and builds a new one with a new listener.
			initLocation();
			// Runs at once, before any fix arrives. Results come in later through
			// MyLocationListener, which gives the list's adapter the new fix.
			adapter.notifyDataSetChanged();
			break;
		case R.id.rl_canpay:
			break;
		default:
			break;
		}
	}
	
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS, network and offline fixes are handled the same way: each replaces the position
			// and refreshes the address, district, city and floor.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				sLatLng = new LatLng(Latitude, Longitude);
				LocationAddress = location.getAddrStr();
				tv_address.setText("当前位置是: " + LocationAddress);
				LocationDistrict = location.getDistrict();
				LocationCity = location.getCity();
				LocationFloor = location.getFloor();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 网络定位结果
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				sLatLng = new LatLng(Latitude, Longitude);
				LocationAddress = location.getAddrStr();
				tv_address.setText("当前位置是: " + LocationAddress);
				LocationDistrict = location.getDistrict();
				LocationCity = location.getCity();
				LocationFloor = location.getFloor();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				// 离线定位结果
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				sLatLng = new LatLng(Latitude, Longitude);
				LocationAddress = location.getAddrStr();
				tv_address.setText("当前位置是: " + LocationAddress);
				LocationDistrict = location.getDistrict();
				LocationCity = location.getCity();
				LocationFloor = location.getFloor();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				tv_address.setText("本次定位失败,请检查网路后重新定位");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				tv_address.setText("本次定位失败,请检查网路后重新定位");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				tv_address.setText("本次定位失败,请检查网路后重新定位");
			}
			// The adapter measures distances from the position it holds, so it is given the latest
			// fix (unchanged after a failure) and redraws its rows.
			adapter.setLatLng(sLatLng);
			adapter.notifyDataSetChanged();
		}
	}

	// 初始化定位
	private void initLocation() {
		// A client of an earlier press would otherwise keep running, as onStop and onDestroy stop
		// only the latest one.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Every call registers a fresh listener on the fresh client, so only the newest client
		// feeds this screen.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置是否使用gps
		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 可选，设置stop时不杀死定位SDK所在的进程
		option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
		mLocationClient.setLocOption(option);

		// After start begins periodic updates at the scan span, requestLocation asks for a fix
		// right away.
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	// 停止定位
	@Override
	protected void onStop() {
		// Once stopped here, updates do not resume when the screen returns; nothing in this class
		// restarts the client until relocation is pressed again.
		super.onStop();
		// mLocationClient stays null if relocation was never pressed, hence the check.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
}
