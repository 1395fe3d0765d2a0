/*
 * Shows the parking lots around wherever the user moves the map, and lets the user pick one and
 * navigate to it. Each time a map move settles, the status listener records the new centre, shows
 * a loading dialog and posts a message to the handler. The handler then requests nearby lots over
 * HTTP and gets the reply on the same handler. New lots go into two parallel static lists and are
 * drawn as markers whose extra info holds their list index. Tapping a marker looks the lot up by
 * that index, shows its details and makes it the navigation target for the built-in navigator or
 * the Baidu Map app.
 */
package com.mivono.parking.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.Park;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.AppFileUtils;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Acts as the click listener for the back, list, search and locate views, and as the marker and
 * map click listener for the map.
 */
public class FindParkActivity extends BaseActivity implements
        View.OnClickListener,BaiduMap.OnMarkerClickListener,BaiduMap.OnMapClickListener {
    private static final String APP_FOLDER_NAME = "samplefolder";
    private ImageView iv_location_select;
    private LinearLayout ll_goback;
    private LinearLayout ll_list,ll_information;
    private RelativeLayout rl_search;
    private LinearLayout ll_navigation;
    private TextView tv_title,tv_distance,tv_address,tv_carport,tv_amount,tv_price;
    private MapView mapview;
    private BaiduMap mBaiduMap;
    boolean isFirstLoc = true;// 是否首次定位
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Map centre at the end of the last move. getUrl reads it, so it must be set before the fetch
     * message is posted.
     */
    private LatLng eLatLng = null;
    private BitmapDescriptor bdA;
    /**
     * Pin for the keyword-search result. It is kept so it can be replaced, and so a tap on it can
     * be told apart from park markers, which carry an index.
     */
    private Overlay Dmarker;
    private double destLatitude,destLongitude;
    /**
     * sLatLng holds the first location fix only. Later fixes do not change it, and it stays null
     * until that fix arrives.
     */
    public static LatLng sLatLng,start;
    public static String locationaddress = "";
    /**
     * Park chosen by the last marker tap. Both navigation paths read its coordinates.
     */
    public static Park detailbean;
    public final int HANDLER_MSG_STATUSCHANGEFINISH = 4;
    private final int CODE_FOR_WRITE_PERMISSION = 998;

    public MyOnMapStatusChangeListener listener = new MyOnMapStatusChangeListener();
    /**
     * JSON of every park received, with its distance field overwritten. It is used to skip repeats
     * and to rebuild a park by index. Entries line up one-to-one with parklist because both are
     * appended together and cleared together in onDestroy.
     */
    public static ArrayList<String> list = new ArrayList<String>();
    /**
     * Markers tapped so far, in order. Only the last one is read, to restore its normal icon when
     * another park is tapped.
     */
    private ArrayList<Marker> onclickmarker = new ArrayList<Marker>();

    private AnimalDialog dialog;

    /**
     * Read by the route plan listener to avoid opening a second guide screen.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();
    public static ArrayList<Park> parklist = new ArrayList<Park>() ;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("what:" + msg.what);
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS: // 成功返回数据
                    // A reply that lands after onDestroy has cleared the static lists is dropped, so
                    // it cannot refill them with this closed screen's parks.
                    if (isDestroyed()) {
                        break;
                    }
                    dialog.dismiss();
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only replies whose text contains "data" are parsed. If that key is not
                        // an array, getJSONArray throws and the catch ends processing; markers
                        // added before the throw stay on the map.
                        if (json.contains("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String jsonobject = jsonArray.getString(i); // 循环获取jsonArray中的数据
                                Gson gson = new Gson();
                                Park park = gson.fromJson(jsonobject, Park.class);
                                // The distance is set to one fixed value before re-serialising, so
                                // the JSON compared below does not depend on what the server sent
                                // for that field.
                                park.setDistance("88888");
                                String parkJson = gson.toJson(park);
                                // A park whose JSON matches one already kept, for example from an
                                // overlapping earlier fetch, gets no second entry or marker.
                                if (!list.contains(parkJson)) {
                                    list.add(parkJson);
                                    // After the add, size()-1 is the new entry's index in both
                                    // lists. For example, with 3 parks stored the fourth gets 3,
                                    // which its marker later carries as "count".
                                    park.setCountNumber(list.size() - 1);
                                    parklist.add(park);
                                    putPositionOnMap(park);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR: // 请求失败
                    if (!isDestroyed()) {
                        dialog.dismiss();
                    }
                    break;
                // Posted by onMapStatusChangeFinish. The request's result comes back to this same
                // handler as one of the two cases above.
                case HANDLER_MSG_STATUSCHANGEFINISH:
                    LogUtil.e("url :" + getUrl());
                    HttpRequestUtil.get(getUrl(), handler);
                    break;

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found first, since the listener setup, the map setup and the
        // navigation panel all use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpark);
        initViews();
        setlistenr();
        initLocation();
        initNaviListener();
        initNavi();
    }

    private void initViews() {
        ll_goback = findViewById(R.id.ll_goback);
        ll_list = findViewById(R.id.ll_list);
        rl_search = findViewById(R.id.rl_search);
        iv_location_select = findViewById(R.id.iv_location_select);
        tv_title =  findViewById(R.id.tv_title);
        tv_distance =findViewById(R.id.tv_distance);
        tv_address =  findViewById(R.id.tv_address);
        tv_carport =  findViewById(R.id.tv_carport);
        tv_amount =  findViewById(R.id.tv_amount);
        tv_price =  findViewById(R.id.tv_price);
        mapview = (MapView) findViewById(R.id.mapview);
        ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
        ll_information = (LinearLayout) findViewById(R.id.ll_information);
        ll_information.setVisibility(View.GONE);
    }

    private void setlistenr() {
        ll_goback.setOnClickListener(this);
        ll_list.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        iv_location_select.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("onActivityResult");
        LogUtil.e("requestCode:" + requestCode);
        LogUtil.e("resultCode:" + resultCode);
        // Request code 1 is the keyword search started from rl_search. Result code 1 is expected
        // to carry destLatitude and destLongitude extras, read unchecked below.
        if(requestCode == 1 && resultCode == 1){
            destLatitude = data.getExtras().getDouble("destLatitude");
            destLongitude = data.getExtras().getDouble("destLongitude");
            // Only one search pin is kept: the earlier one is removed before the new one is added.
            if (Dmarker != null) {
                Dmarker.remove();
            }
            LatLng point = new LatLng(destLatitude, destLongitude);
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_search_location_pin);
            MarkerOptions option = new MarkerOptions().position(point)
                    .icon(bitmap).zIndex(3).draggable(false);
            Dmarker = mBaiduMap.addOverlay(option);
            moveToLatlng(point);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLocation() {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The map is set up before the location client starts, because each fix writes into
        // mBaiduMap.
        mBaiduMap = mapview.getMap();
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(listener);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        // 设置Marker覆盖物的点击事件
        mBaiduMap.setOnMarkerClickListener(this);
        hideZoomView();
        // 定位初始化
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates match the BD09LL type that routeplanToNavi gives the navigator, so
        // fixes and parks share one system.
        option.setCoorType("bd09ll");
        int span = 1000;// 定位时间间隔
        // A fix is requested every 1000 ms, so the listener below is called repeatedly, not just
        // once.
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);

        option.setNeedDeviceDirect(true);

        myListener = new MyLocationListenner();
        mLocClient = new LocationClient(this);
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
    }



    /**
     * 隐藏缩放控件
     */
    private void hideZoomView() {
        // Walks the map view's direct children and hides the first ZoomControls it finds. Nothing
        // happens if none exists.
        int childCount = mapview.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapview.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_search:
                startActivityForResult(new Intent(this, KeyWordSearchActivity.class),1);
                break;
            case R.id.ll_list:
                startActivity(new Intent(this, NearParkingListActivity.class));
                break;
            case R.id.iv_location_select:
                // Recentres on the first fix, not the latest one.
                moveToLatlng(sLatLng);
                break;
        }
    }



    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapview == null) {

            } else {
                // Every fix moves the location dot. Only the first one also records the position
                // and address and recentres the map.
                MyLocationData locData = new MyLocationData.Builder()
                        .direction(location.getDirection())// 此处设置开发者获取到的方向信息，顺时针0-360
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // 第一次进入将定位置于屏幕中央，第二次进入不会将定位到屏幕中央
                if (isFirstLoc) {
                    isFirstLoc = false;
                    // 纠偏之后的坐标
                    sLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Stored in a public static field, so it outlives this instance. It is reset
                    // only when another first fix overwrites it.
                    locationaddress = location.getAddress().address;
                    moveToLatlng(sLatLng);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused together with the activity.
        mapview.onPause();
        // 移除对当前位置的监听
        mLocClient.unRegisterLocationListener(myListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
        // 恢复对当前位置的监听: onPause removed it. It is removed first so that the first resume,
        // after initLocation has registered it, does not add it twice.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.registerLocationListener(myListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static lists are cleared last, so a new instance of this screen starts with no parks
        // and index 0.
        MapView.setMapCustomEnable(false);
        mapview.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();// 定位的SDK的销毁
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        list.clear();
        parklist.clear();
    }

    /**
     * 将地图中心移到指定位置
     *
     * @param latlng 目标坐标
     */
    private void moveToLatlng(LatLng latlng) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // Always zooms back to 16, the level set in initLocation, whatever the user's zoom was.
        builder.target(latlng).zoom(16.0f);
        // 改变地图状态
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public class MyOnMapStatusChangeListener implements
            BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            // The loading dialog is created once and reused. It is closed when the reply arrives or
            // the request fails.
            eLatLng = status.target;
            if(dialog == null){
                dialog = new AnimalDialog(FindParkActivity.this);
            }
            dialog.show();
            // The fetch runs from the handler, not here. eLatLng is already set above, which
            // getUrl needs.
            handler.sendEmptyMessage(HANDLER_MSG_STATUSCHANGEFINISH);
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {

        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The search pin was added without extra info. It is skipped by comparing it with Dmarker,
        // so only park markers, which carry "count", reach getExtraInfo.
        if(Dmarker == null || Dmarker.hashCode() != marker.hashCode()) {
            if (onclickmarker.size() > 0) {
                // Gives the previously tapped marker back its normal icon, chosen by des exactly
                // as putPositionOnMap chose it.
                int count = onclickmarker.get(onclickmarker.size() - 1).getExtraInfo().getInt("count");
                Park parkbean = parklist.get(count);
                if (parkbean.getDes().equals("10001")) {
                    bdA = BitmapDescriptorFactory.fromResource(R.mipmap.map_park_mivono);
                } else {
                    bdA = BitmapDescriptorFactory.fromResource(R.mipmap.map_park_common);
                }
                onclickmarker.get(onclickmarker.size() - 1).setIcon(bdA);
            }
            int count = marker.getExtraInfo().getInt("count");
            Gson gson = new Gson();
            // The park is rebuilt from its stored JSON, so its distance field is the fixed value
            // set in the handler.
            detailbean = gson.fromJson(list.get(count), Park.class);
            marker.getPosition();
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
            marker.setIcon(descriptor);
            onclickmarker.add(marker);


            displayInformation(detailbean);
        }
        // Every tap, the search pin included, recentres the map. That move ends in a status-change
        // finish like any other.
        moveToLatlng(marker.getPosition());
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the details panel that displayInformation showed.
        ll_information.setVisibility(View.GONE);

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI taps unhandled here.
        return false;
    }

    private void displayInformation(Park parkbean)
    {
        // The distance is measured from sLatLng, the first fix, so it needs that fix to have
        // arrived. It does not follow later movement.
        LatLng parkLatLng = new LatLng(Double.parseDouble(parkbean.getMapLat()),Double.parseDouble(parkbean.getMapLng()));
        double distance = GetShortDistance(sLatLng,parkLatLng);
        tv_title.setText(parkbean.getTitle());
        tv_address.setText(parkbean.getAddr());
        tv_distance.setText(Utils.DistanceFormat("" + distance));
        tv_price.setText(parkbean.getPriceDes());
        // The label beside the spaces count depends on des, using the same test as the marker
        // icons.
        if (parkbean.getDes().equals("10001")) {
            tv_carport.setText("剩余车位");
        } else {
            tv_carport.setText("总车位");
        }
        ll_information.setVisibility(View.VISIBLE);
    }

    /**
     * 在地图上绘制停车点
     */
    private void putPositionOnMap(Park item) {
        // Coordinates are strings on Park and are parsed here. A non-numeric value throws
        // NumberFormatException.
        double lat = Double.parseDouble(item.getMapLat());
        double lng = Double.parseDouble(item.getMapLng());
        LatLng latlng = new LatLng(lat, lng);
        bdA = BitmapDescriptorFactory.fromResource(R.mipmap.map_park_common);
        if(item.getDes().equals("10001")){
            bdA = BitmapDescriptorFactory.fromResource(R.mipmap.map_park_mivono);
        }

        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(bdA)
                .zIndex(3)
                .draggable(false);
        Bundle bundle = new Bundle();
        // The index stored here is what onMarkerClick uses to find the park in list and parklist.
        bundle.putInt("count", item.getCountNumber());
        options.extraInfo(bundle);
        mBaiduMap.addOverlay(options);
    }

    /**
     * Approximates the distance between two points on a flat patch: longitude difference times the
     * cosine of the first latitude gives the east-west length, latitude difference gives the
     * north-south length, each scaled by the constant 6370693.5. For two equator points 0.01
     * degrees of longitude apart, dew is 0.000174533 and the result is about 1111.9.
     */
    public static double GetShortDistance(LatLng lon1, LatLng lon2){

        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;

        // 角度转换为弧度

        ew1 = lon1.longitude *0.01745329252;// Math.PI / 180;

        ns1 = lon1.latitude *0.01745329252;// Math.PI / 180;

        ew2 = lon2.longitude *0.01745329252;// Math.PI / 180;

        ns2 = lon2.latitude *0.01745329252;//Math.PI / 180;

        // 经度差

        dew = ew1 - ew2;

        // 若跨东经和西经180 度，进行调整

        if (dew > 3.14159265359){
            dew = 6.28318530712 - dew;}
        else if (dew < -3.14159265359){
            dew = 6.28318530712 + dew;}

        // Only the first point's latitude sets the cosine, so swapping the arguments can change
        // the result slightly.
        dx = Math.cos(ns1) * 6370693.5 * dew; // 东西方向长度(在纬度圈上的投影长度)

        dy = 6370693.5 * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)

        // 勾股定理求斜边长

        distance = Math.sqrt(dx * dx + dy * dy);

        return distance;

    }

    /**
     * 获取请求url
     */
    private String getUrl() {
        // Queries parks around eLatLng, the last settled map centre, so it must run after
        // onMapStatusChangeFinish has set it.
        String url = RequestUtil.parkInfoUrl;
        url += "locaList";
        url += "?mapLng=" + eLatLng.longitude;
        url += "&mapLat=" + eLatLng.latitude;
        url += "&distance=1000  " ;
        return url;
    }

    /**
     * Passed to launchNavigator with the start node. On success it opens the guide screen with
     * that node in the extras.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // No second guide screen is started if activityList already holds an activity whose
            // class name ends with BNDemoGuideActivity.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Intent intent = new Intent(FindParkActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            ToastUtils.showShort("路线规划失败，请重试。");
        }
    }

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
    public static final String RESET_END_NODE = "resetEndNode";
    public static final String VOID_MODE = "voidMode";
    String authinfo = null;

    private void initNavi() {
        // Initialisation runs asynchronously and the callbacks only log. The built-in navigation
        // option checks isNaviInited before use, so it does nothing until this succeeds.
        BaiduNaviManager.getInstance().init(this, AppFileUtils.getDataPath(), "", new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                LogUtil.d(msg);
            }

            @Override
            public void initSuccess() {
                LogUtil.e("百度导航引擎初始化成功");
            }

            @Override
            public void initStart() {
                LogUtil.e("百度导航引擎初始化开始");
            }

            @Override
            public void initFailed() {
                LogUtil.e("百度导航引擎初始化失败");
            }
        }, null);
    }

    private void initNaviListener(){
        if (ll_navigation != null) {
            ll_navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers built-in navigation, the Baidu Map app, or cancel. Both navigation
                    // paths use detailbean, so a park marker must have been tapped first.
                    new AlertDialog.Builder(FindParkActivity.this).
                            setItems(new String[]{"内置导航", "百度地图", "取消"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the tapped item's index. Index 2, the
                                            // cancel item, has no case, so the dialog just closes.
                                            switch (which){
                                                case 0:
                                                    if (BaiduNaviManager.isNaviInited()) {
                                                        routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                                                    }
                                                    break;
                                                case 1:
                                                    openBaiduMap();
                                                    break;

                                            }
                                        }
                                    })
                            .show();
                }
            });
        }
    }

    /**
     * 打开百度地图
     */
    private void openBaiduMap() {

        ToastUtils.showLong("正在调起百度地图(如果失败，请手动打开百度地图后重试。)");

        // The start point is the latest location data given to the map, not sLatLng.
        double longitude = mBaiduMap.getLocationData().longitude;
        double latitude = mBaiduMap.getLocationData().latitude;
        LatLng stLL = new LatLng(latitude,longitude);

        LatLng endLL = new LatLng(Double.parseDouble(detailbean.getMapLat()),
                Double.parseDouble(detailbean.getMapLng()));

        NaviParaOption mNaviParaOption = new NaviParaOption().startPoint(stLL).endPoint(endLL).startName("我的位置").endName("目的地");
        BaiduMapNavigation.setSupportWebNavi(true);
        BaiduMapNavigation.openBaiduMapNavi(mNaviParaOption,this);
    }


    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        double longitude = mBaiduMap.getLocationData().longitude;
        double latitude = mBaiduMap.getLocationData().latitude;
        // BNRoutePlanNode takes longitude before latitude, the reverse of LatLng.
        BNRoutePlanNode sNode = new BNRoutePlanNode(longitude, latitude, "我的位置", null, coType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(Double.parseDouble(detailbean.getMapLng()), Double.parseDouble(detailbean.getMapLat()), "目的地", null, coType);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // A route from the current position to the chosen park is requested.
            // DemoRoutePlanListener opens the guide screen or shows a failure toast.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    /**
     * TTS player callback whose methods do nothing. playTTSText and getTTSState both return 1.
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {
        @Override
        public void stopTTS() {

        }

        @Override
        public void resumeTTS() {

        }

        @Override
        public void releaseTTSPlayer() {

        }

        @Override
        public int playTTSText(String arg0, int arg1) {
            return 1;
        }

        @Override
        public void phoneHangUp() {

        }

        @Override
        public void phoneCalling() {

        }

        @Override
        public int getTTSState() {
            return 1;
        }

        @Override
        public void pauseTTS() {

        }

        @Override
        public void initTTSPlayer() {

        }
    };
}
