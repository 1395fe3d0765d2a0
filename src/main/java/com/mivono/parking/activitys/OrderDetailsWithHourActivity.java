/*
 * Shows the details of a bought carport order passed in the launching Intent, fetches the
 * carport's map coordinates from the server, tracks the device's position, and offers navigation
 * to the carport. onCreate binds the views, starts the navigation engine, fills the views from the
 * order and then starts location, in that order, because initData writes into the bound views. Two
 * asynchronous sources fill shared fields: latlngHandler sets elatitude and elongitude from the
 * server reply, and MyLocationListener sets Latitude and Longitude from each position fix. The
 * navigation click reads both sets of fields. The built-in choice plans a route through
 * BaiduNaviManager and then opens BNDemoGuideActivity, while the Baidu Map choice hands both
 * points to the Baidu Map SDK.
 */
package com.mivono.parking.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.BoughtCarPortBean;
import com.mivono.parking.bean.CarportInfo;
import com.mivono.parking.bean.LocaInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.AppFileUtils;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Handles its own clicks; every listener registered in initViews is this activity, and onClick
 * dispatches on the view id.
 */
public class OrderDetailsWithHourActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_order_state;
    private TextView tv_user＿name;
    private TextView tv_contact;
    private TextView tv_linkman;
    private LinearLayout ll_navigation;
    private ImageView iv_photo;
    private TextView tv_park_title;
    private TextView tv_park_addr;
    private TextView tv_park_opentime;
    private TextView tv_park_efftime;
    private LinearLayout ll_refund;
    private TextView tv_deal_remind;
    private LinearLayout ll_remind;
    private LinearLayout ll_goback;
    /**
     * The order read from the Intent in initData; its carport info is kept in carPortDetil and
     * read throughout initData.
     */
    private BoughtCarPortBean bean;
    private CarportInfo carPortDetil;
    private View v_line1;
    private View v_line2;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    /**
     * Device position, overwritten by MyLocationListener on each GPS, network or offline fix;
     * until the first fix they hold 0.0, and both navigation paths read them as they are.
     */
    private LatLng sLatLng;
    private double Latitude;
    private double Longitude;
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Destination kept as the strings from the server reply; null until latlngHandler parses a
     * reply, and turned into doubles only when navigation starts.
     */
    private String elatitude;
    private String elongitude;
    /**
     * Created on first use in initData and dismissed by latlngHandler whether the request succeeds
     * or fails.
     */
    private AnimalDialog dialog;
    private int day;
    private String id;


    /**
     * View.setBackground, used in initData, needs API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detailwithhour_layout);
        initViews();
        initNavi();
        initData();
        initLocation();
    }

    private void initData() {
        // The Intent must carry a BoughtCarPortBean under this key, because its carport info is
        // dereferenced on the next line.
        bean = (BoughtCarPortBean) getIntent().getSerializableExtra("BoughtCarPortBean");
        carPortDetil = bean.getCarportInfo();
        // Coordinates are requested only when the park code is non-empty; otherwise elatitude
        // stays null and the navigation click only shows a toast.
        if(!TextUtils.isEmpty(carPortDetil.getParkCode())) {
            //请求车位的经纬度
            String locaInfoUrl = RequestUtil.locaInfoUrl + "?type=101&refId=" + carPortDetil.getId();
            LogUtil.e("请求车位的经纬度locaInfoUrl:" + locaInfoUrl);
            if (dialog == null)
                dialog = new AnimalDialog(this);
            dialog.show();
            // The reply is delivered later to latlngHandler, which closes the dialog shown above.
            HttpRequestUtil.get(locaInfoUrl, latlngHandler);
        }

        String state = bean.getState();
        // Expiry is checked before state, so an expired order always shows as completed. For
        // example, state "6" with a past effTime turns both lines blue rather than showing the
        // validity text. With a null effTime the progress steps keep their layout defaults.
        if(bean.getCarportInfo().getEffTime()!=null){
            if (DateInfoUtil.isExpired(bean.getCarportInfo().getEffTime())) {
                v_line1.setBackground(getResources().getDrawable(R.color.blue2));
                v_line2.setBackground(getResources().getDrawable(R.color.blue2));
                tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                tv_3.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                tv_order_state.setText("交易已完成");
            } else if ("6".equals(state)) {
                v_line1.setBackground(getResources().getDrawable(R.color.blue2));
                tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                // The carport's update time is shown as the moment the order took effect.
                tv_order_state.setText("该订单于 " + carPortDetil.getUpdateTime() + " 生效\n有效期至 " + carPortDetil.getEffTime());
            } else if ("7".equals(state)) {
                v_line1.setBackground(getResources().getDrawable(R.color.blue2));
                v_line2.setBackground(getResources().getDrawable(R.color.blue2));
                tv_2.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                tv_3.setBackground(getResources().getDrawable(R.drawable.blue_oval_backgroundl));
                tv_order_state.setText("交易已完成");
            }
        }
        tv_park_title.setText(carPortDetil.getTitle());
        tv_user＿name.setText(carPortDetil.getUserName());
        LogUtil.e("tv_username:"+carPortDetil.getUserName());

        String startDate = carPortDetil.getCreateTime().split("\b")[0];
        String endDate = carPortDetil.getEffTime() == null ? null : carPortDetil.getEffTime().split("\b")[0];
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        // The image address is the base image URL joined with the carport's relative image path,
        // scaled to fit centred.
        x.image().bind(iv_photo, RequestUtil.baseImgUrl + carPortDetil.getImgUrl(), options);
        // City, area and address are joined with no separator.
        tv_park_addr.setText(carPortDetil.getCity() + carPortDetil.getArea() + carPortDetil.getParkSysAddr());
        tv_park_opentime.setText("开始时间:" + carPortDetil.getOpenTime());
        tv_park_efftime.setText("结束时间:" + carPortDetil.getEffTime());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_user＿name = (TextView) findViewById(R.id.tv_user＿name);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_linkman = (TextView) findViewById(R.id.tv_linkman);
        ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_park_title = (TextView) findViewById(R.id.tv_park_title);
        tv_park_addr = (TextView) findViewById(R.id.tv_park_addr);
        tv_park_opentime = (TextView) findViewById(R.id.tv_park_opentime);
        tv_park_efftime = (TextView) findViewById(R.id.tv_park_efftime);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);
        ll_goback.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        ll_refund.setOnClickListener(this);
        ll_remind.setOnClickListener(this);
        ll_navigation.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.ll_navigation:
                // Both ways need the destination: it is unknown until the coordinate reply has
                // arrived, and never known for a carport without a park code.
                if (elatitude == null || elongitude == null) {
                    ToastUtils.showShort("未获取到车位位置");
                    break;
                }
                // Item index 0 plans a route in the built-in navigator and 1 opens Baidu Map; 2
                // ("cancel") falls to default and only closes the dialog.
                new AlertDialog.Builder(this).setItems(new String[]{"内置导航", "百度地图", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                                break;
                            case 1:
                                openBaiduMap();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.ll_remind:
                Utils.CallPhoneCALL(OrderDetailsWithHourActivity.this, "02100000000");
                break;
            default:
                break;
        }
    }

    /**
     * 调起百度地图
     */
    private void openBaiduMap() {
        // Shown before the launch, since opening Baidu Map can fail and the user is told to retry
        // by hand.
        ToastUtils.showLong("正在调起百度地图(如果失败，请手动打开百度地图后重试。)");
        LatLng startPoint = new LatLng(Latitude, Longitude);
        // Non-null values are ensured by the check in onClick. A reply holding non-numeric text
        // would throw NumberFormatException here.
        LatLng endPoint = new LatLng(Double.parseDouble(elatitude), Double.parseDouble(elongitude));
        NaviParaOption para = new NaviParaOption()
                .startPoint(startPoint).endPoint(endPoint)
                .startName("我的位置").endName("目的地");
        // Lets the SDK use web navigation when the Baidu Map app cannot take the request.
        BaiduMapNavigation.setSupportWebNavi(true);
        BaiduMapNavigation.openBaiduMapNavi(para, this);

    }

    /**
     * Coordinate system requested from the location client for the fixes stored in Latitude and
     * Longitude.
     */
    private String tempcoor = "gcj02";
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    private String mSDCardPath = null;

    /**
     * The listener is registered before start so that the first fix reaches it. With span set to
     * 1000 ms the client keeps reporting about once a second while started, and requestLocation
     * asks for a fix right away.
     */
    private void initLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        mMyLocationListener = new MyLocationListener();
        // 注册监听函数
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption tempoption = new LocationClientOption();
        tempoption.setLocationMode(tempMode);
        tempoption.setCoorType(tempcoor);
        // span is declared further down, but field initializers run at construction, before
        // onCreate, so it is already 1000 here.
        tempoption.setScanSpan(span);
        tempoption.setIsNeedAddress(true);
        tempoption.setOpenGps(true);
        tempoption.setLocationNotify(true);
        tempoption.setIgnoreKillProcess(true);
        tempoption.setNeedDeviceDirect(true);
        // 设置locationClientOption
        mLocationClient.setLocOption(tempoption);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    /**
     * Only GPS, network and offline fixes update the position. The three error types show the same
     * toast, and any other type is ignored, leaving the previous coordinates in place.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                Latitude = location.getLatitude(); // 纬度
                Longitude = location.getLongitude(); // 经度
                sLatLng = new LatLng(Latitude, Longitude);
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                Latitude = location.getLatitude(); // 纬度
                Longitude = location.getLongitude(); // 经度
                sLatLng = new LatLng(Latitude, Longitude);
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                Latitude = location.getLatitude(); // 纬度
                Longitude = location.getLongitude(); // 经度
                sLatLng = new LatLng(Latitude, Longitude);
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                ToastUtils.showShort("本次定位失败,请检查网路后重新定位");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                ToastUtils.showShort("本次定位失败,请检查网路后重新定位");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                ToastUtils.showShort("本次定位失败,请检查网路后重新定位");
            }
        }

    }

    // 定位请求时间间隔
    private int span = 1000;

    @Override
    protected void onStop() {
        // Stops position updates when the screen is no longer visible; onDestroy stops again in
        // case the client is still running.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }


    /**
     * 百度导航初始化
     */
    String authinfo = null;

    private void initNavi() {
        // Every callback only logs, so a later navigation launch does not wait for or check
        // initSuccess.
        BaiduNaviManager.getInstance().init(this, AppFileUtils.getDataPath(), "", new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A status of 0 is taken as a successful key check; any other status logs the SDK
                // message.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(authinfo);
                    }
                });

            }

            @Override
            public void initStart() {
                LogUtil.e("百度导航引擎初始化开始");
            }

            @Override
            public void initSuccess() {
                LogUtil.e("百度导航引擎初始化成功");
            }

            @Override
            public void initFailed() {
                LogUtil.e("百度导航引擎初始化失败");
            }
        }, null, null, null);

    }


    /**
     * 请求车位的经纬度
     */
    private Handler latlngHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what == 1 are read, with obj taken as the response text; a failed
            // request only closes the dialog.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.e("请求车位的经纬度response:" + response);
                // Dismissed before parsing, so a reply that fails to parse still closes the
                // dialog.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The substring test looks at the whole text. If "data" appears but is not a
                    // top-level key, getString throws, the exception is caught, and the
                    // coordinates stay null.
                    if (response.contains("data")) {
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        // The data object is mapped onto LocaInfo with Gson, and its map latitude
                        // and longitude strings become the destination.
                        LocaInfo locaInfo = gson.fromJson(data, LocaInfo.class);
                        elatitude = locaInfo.getMapLat();
                        elongitude = locaInfo.getMapLng();
                        LogUtil.e("locaInfo.getMapLat()+" + locaInfo.getMapLat());
                        LogUtil.e("locaInfo.getMapLng()+" + locaInfo.getMapLng());
                    }
                } catch (Exception e) {
                }

            } else {
                dialog.dismiss();
            }
        }
    };

    /**
     * Scanned in onJumpToNavigator so that a second guide screen is not opened while one is
     * listed.
     */
    public static List<Activity> activityList = new LinkedList<>();
    private static final String APP_FOLDER_NAME = "navifolder";

    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        LogUtil.e("routeplanToNavi");
        BNRoutePlanNode sNode;

        // BNRoutePlanNode takes longitude before latitude, so the fields are passed in that order.
        sNode = new BNRoutePlanNode(Longitude, Latitude, "导航开始地址", null, coType);
        LogUtil.e("Longitude" + Longitude);

        // Parses the server strings; the null check in onClick runs before this point.
        BNRoutePlanNode eNode = new BNRoutePlanNode(Double.parseDouble(elongitude), Double.parseDouble(elatitude), "导航结束地址", null, coType);
        LogUtil.e("elongitude" + elongitude);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            //调起导航算路节点(算路开始节点、算路结束节点)
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    /**
     * Receives route-planning results for one launch and holds the start node of that launch.
     */
    class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            LogUtil.e("BNDemoGuideActivity");
            for (Activity ac : activityList) {
                // Matches by the end of the class name; when a guide screen is already listed, no
                // new one is started.
                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Intent intent = new Intent(OrderDetailsWithHourActivity.this, BNDemoGuideActivity.class);
            LogUtil.e("Intent跳转");
            Bundle bundle = new Bundle();
            // The guide screen reads the start node back under ROUTE_PLAN_NODE.
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
        }
    }
}
