/*
 * Shows one hourly carport's details and map location, and lets a logged-in user collect it or
 * start buying it. onCreate inflates the layout and opens the loading dialog, then initData
 * requests the collect state (only when logged in) and the carport detail, each reply arriving on
 * its own Handler. The detail reply fills carPortDetil through setData, which may send a location
 * request whose reply centres the map and pins a marker. The more menu toggles collection through
 * collectState, and the buy button chains a park status check, a plate list request and a plate
 * picker before opening EnterShareWithHourActivity.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ChoosePlateAdapter;
import com.mivono.parking.bean.CarportInfo;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.bean.LocaInfo;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.ActionItem;
import com.mivono.parking.view.MivonoDialog;
import com.mivono.parking.view.TitlePopup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MarketDetailWithHourActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read in initData from the intent extra "id", or else from the "id" query parameter of the
     * intent's data URI, and used in the collect-state and detail URLs.
     */
    private String carPortId;
    private TitlePopup titlePopup;
    private LinearLayout ll_goback;
    private LinearLayout ll_more;
    private MapView mapview;
    private BaiduMap mBaiduMap;
    private TextView tv_title;
    private TextView tv_addr;
    private TextView tv_parkcode;
    private TextView tv_opentime;
    private TextView tv_price;
    private TextView tv_sharepark;
    private AnimalDialog dialog;
    /**
     * Raw JSON text of the first carport record. carPortDetil is parsed from it, and the text
     * itself is forwarded unchanged as the "detail" extra when a plate is picked.
     */
    private String detail;
    /**
     * Built once on the first showPopupwindow call and reused afterwards; only its content view is
     * replaced on each call.
     */
    private PopupWindow mpopupWindow;
    private LocaInfo locaInfo;
    /**
     * Filled by plateNumhandler before the picker opens; the picker's item positions index
     * straight into it because its adapter is built from this same list.
     */
    private ArrayList<ChePai> platList;
    private CarportInfo carPortDetil;
    private View myView;
    private String plateNum;
    private boolean collectState = true;//取消收藏的状态是true，此时显示点击收藏图标,反之，显示取消收藏图标
    private PopupWindow sharepopupWindow;

    /**
     * Status "1" with data "1" means the carport is already collected, and data "0" means it is
     * not. titlePopup is first built here, and only when the user is logged in, because initData
     * sends this request only then. resetcollect later relies on it existing. As in every handler
     * here but the detail and location ones, whose failure closes the loading dialog, only
     * what == 1 is handled and other codes are ignored.
     */
    private Handler isCollecthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("车位是否被收藏的返回信息response：" + response);
                JSONObject j;
                try {
                    j = new JSONObject(response);
                    String status = j.getString("status");
                    String data = j.getString("data");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        if (data.equals("1")) {
                            collectState = false;
                            initTitlePopup(R.mipmap.collect_big);
                        } else if (data.equals("0")) {
                            collectState = true;
                            initTitlePopup(R.mipmap.not_to_collect);
                        } else {
                            LogUtil.e("data:" + data);
                            ToastUtils.showShort("后台出现车位收藏新状态");
                        }
                    } else if (status.equals("0")) {
                        ToastUtils.showShort("请求收藏状态失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Reply to the add-collect POST. Status "1" sets collectState to false and rebuilds the menu
     * with the collected icon; "0" or any other status leaves the flag and menu unchanged.
     * resetcollect needs titlePopup, which exists here because the menu only opens once
     * isCollecthandler has built it.
     */
    private Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response1 = (String) msg.obj;
                LogUtil.d("车位收藏返回信息response：" + response1);
                try {
                    JSONObject j = new JSONObject(response1);
                    String status = j.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("收藏成功");
                        collectState=false;
                        resetcollect(R.mipmap.collect_big);
                    } else if (status.equals("0")) {
                        ToastUtils.showShort("收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Reply to the cancel-collect GET, the mirror of collectHandler: only status "1" sets
     * collectState back to true and swaps in the not-collected icon.
     */
    private Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response1 = (String) msg.obj;
                LogUtil.d("取消收藏返回信息response：" + response1);
                try {
                    JSONObject j = new JSONObject(response1);
                    String status = j.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("已取消收藏");
                        collectState=true;
                        resetcollect(R.mipmap.not_to_collect);
                    } else if (status.equals("0")) {
                        ToastUtils.showShort("取消收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //请求车牌信息
    private Handler plateNumhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Last network step of the buy chain. ParseUtil pulls the plate part out of the reply
            // and GsonUtil turns it into the list; no plates leads to the bind-plate prompt,
            // otherwise the picker opens.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.d("response" + response);
                String chepais = ParseUtil.getChePais(response);
                platList = GsonUtil.getChePais(chepais);
                if (platList.size() == 0) {
                    //弹出dialog
                    tipsBindPlate();
                } else {
                    showPopupwindow();
                }
            }
        }
    };

    /**
     * Second step of the buy chain, after the check POST in onClick. Status "1" with data "1"
     * moves on to the user's plate list; any other data shows the park-unreachable toast, and any
     * other status shows the request-failed toast.
     */
    private Handler checkhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.e("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        //检查车位所在停车场状态（为1的时候可以购买）
                        String data = jsonObject.getString("data");
                        if (data.equals("1")) {
                            // onClick only sends the check request when getUserInfo() is not null,
                            // and the user id is read again here to build the plate list URL.
                            String userId = getUserInfo().getUserId().toString();
                            String url = RequestUtil.userPlateInfoUrl + "pageList?userId=" + userId;
                            HttpRequestUtil.get(url, plateNumhandler);
                        } else {
                            ToastUtils.showShort("车位所在停车场状态网络不通畅,该车位暂时无法购买");
                        }
                    } else {
                        ToastUtils.showShort("请求停车场状态失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reply to the detail request. The expected shape is a top-level "data" holding an object
     * whose own "data" is an array of carports. A parse error, a missing key or an empty array
     * throws inside the try and is dropped, leaving the text views empty and carPortDetil null, so
     * the menu and buy button keep showing the please-wait toast.
     */
    private Handler parkspaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // These contains checks test the raw text, so the word "data" appearing
                    // anywhere in the text lets parsing go on; the getString calls then decide.
                    if (response.contains("data")) {
                        String data = jsonObject.getString("data");
                        if (data.contains("data")) {
                            JSONObject jsm = new JSONObject(data);
                            JSONArray jsonArray = new JSONArray(jsm.getString("data"));
                            // The request names a single id, and only the first record of the
                            // array is used.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            detail = jsonObject1.toString();
                            setData(detail);
                            LogUtil.d("detail" + detail);
                        }

                    }
                } catch (Exception e) {
                }
            } else {
                // A failed detail request still closes the loading dialog opened in initViews.
                dialog.dismiss();
            }
        }
    };
    /**
     * Reply to the location request. The "data" object becomes a LocaInfo whose latitude and
     * longitude strings are parsed to doubles. The map is animated to that point and a location
     * image is shown there as an InfoWindow with y offset 0. A coordinate that is not a number
     * throws, the error is dropped, and the map keeps its default view.
     */
    private Handler latlngHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response2 = (String) msg.obj;
                LogUtil.e("请求车位的经纬度response:" + response2);
                try {
                    JSONObject object = new JSONObject(response2);
                    if (response2.contains("data")) {
                        String data = object.getString("data");
                        Gson gson = new Gson();
                        locaInfo = gson.fromJson(data, LocaInfo.class);
                        LogUtil.e("locaInfo.getMapLat()+" + locaInfo.getMapLat());
                        LogUtil.e("locaInfo.getMapLng()+" + locaInfo.getMapLng());
                        LatLng location = new LatLng(Double.parseDouble(locaInfo.getMapLat().trim()), Double.parseDouble(locaInfo.getMapLng().trim()));
                        moveToLatlng(location);
                        ImageView view = new ImageView(MarketDetailWithHourActivity.this);
                        view.setImageDrawable(getResources().getDrawable(R.mipmap.location));
                        //在定点位置显示infowindow
                        InfoWindow infoWindow = new InfoWindow(view, location, 0);
                        mBaiduMap.showInfoWindow(infoWindow);
                    }
                } catch (Exception e) {
                }
            } else {
                dialog.dismiss();
            }
        }
    };
    /**
     * Shared by every popup that initTitlePopup builds, so rebuilding the menu never needs a new
     * listener.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
        // Positions follow the order of addAction in initTitlePopup and resetcollect: 0 is collect
        // and 1 is share.
        switch (position) {
            case 0:

                // The checks run in this order because the own-carport test and the request
                // parameters read carPortDetil and the current user.
                if (carPortDetil == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                    return;
                }
                if (getUserInfo() == null) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                //判断要收藏的车位是不是自己发布的
                if (carPortDetil.getUserId().equals("" + getUserInfo().getUserId())) {
                    ToastUtils.showShort("无法收藏自己发布的车位");
                    return;
                }
                // true means the carport is not yet collected, so the tap adds it. false means the
                // tap cancels. Only a success reply in collectHandler or cancelHandler flips the flag, so
                // a failed request leaves the menu as it was.
                if (collectState) {
                    LogUtil.e("去收藏");
                    String userId = String.valueOf(getUserInfo().getUserId());
                    // Sends the carport id, a fixed publishType of "1" and the user id as form
                    // parameters.
                    HttpRequestUtil.post(RequestUtil.carportCollectUrl + "add", new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("carportId", "" + carPortDetil.getId()),
                            new OkHttpClientManager.Param("publishType", "1"),
                            new OkHttpClientManager.Param("userId", userId)
                    }, collectHandler);
                } else {
                    LogUtil.e("取消收藏");
                    String userId = String.valueOf(getUserInfo().getUserId());
                    // Cancelling is a GET with the user id and carport id in the query string,
                    // unlike the POST used to add.
                    String collectUrl = RequestUtil.cancelCollectUrl + "?userId="
                            + userId + "&carportId=" + carPortDetil.getId();
                    HttpRequestUtil.get(collectUrl, cancelHandler);
                }
                break;

            case 1:
                ToastUtils.showShort("暂不支持短租的分享");
                break;
        }
    }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in myView because showPopupwindow anchors the plate picker to
        // it.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_markerdetailwithhour, null);
        setContentView(myView);
        // initViews must come first: it creates the dialog and finds the views that setlistener
        // wires up and that the handlers of initData's requests dismiss and fill.
        initViews();
        setlistener();
        initData();
    }

    /**
     * Routes the back, more and buy controls to onClick.
     */
    private void setlistener() {
        ll_goback.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        tv_sharepark.setOnClickListener(this);
    }

    /**
     * Finds the views and hides the map's zoom buttons.
     */
    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);//返回
        ll_more = (LinearLayout) findViewById(R.id.ll_more);//更多
        mapview = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mapview.getMap();
        mapview.showZoomControls(false);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_parkcode = (TextView) findViewById(R.id.tv_parkcode);
        tv_opentime = (TextView) findViewById(R.id.tv_opentime);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_sharepark = (TextView) findViewById(R.id.tv_sharepark);
        // The dialog is created only once, and setData shows the same instance again for the
        // location request.
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        // The loading dialog opens before any request. The detail, collect-state and location
        // replies and the collect and cancel replies dismiss it.
        dialog.show();
    }

    private void initData() {
        // One of the two id sources must be present; with no "id" extra, the intent has to carry a
        // data URI.
        if (getIntent().getStringExtra("id") != null) {
            carPortId = getIntent().getStringExtra("id");
        } else {
            carPortId = getIntent().getData().getQueryParameter("id");
        }
        if (getUserInfo() != null) {
            String userId = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());
            String url = RequestUtil.isCollectUrl + "?userId=" + userId + "&carportId=" + carPortId;
            LogUtil.d("isCollectUrl===" + url);
            HttpRequestUtil.get(url, isCollecthandler);
        }
        // showImgs=true is sent with every detail request; parkspaceHandler reads only the first
        // record's JSON from the reply.
        String url = RequestUtil.carportInfoUrl + "pageList?id="
                + carPortId + "&showImgs=true";
        LogUtil.e("车位信息 url:" + url);
        HttpRequestUtil.get(url, parkspaceHandler);

    }

    /**
     * Parses the detail JSON into carPortDetil with Gson, then fills the text views. The address
     * is city, area and park address joined with no separator, and the open time is openTime and
     * effTime formatted by DateInfoUtil and joined by "至".
     */
    private void setData(String detail) {
        LogUtil.d("data :" + detail);
        Gson gson = new Gson();
        carPortDetil = gson.fromJson(detail, CarportInfo.class);
        // Only a carport with a non-empty parkCode gets a location request; otherwise the map
        // stays at its default view and no second dialog is shown.
        if (!TextUtils.isEmpty(carPortDetil.getParkCode())) {
            String url = RequestUtil.locaInfoUrl + "?type=101&refId=" + carPortDetil.getId();
            LogUtil.e("请求车位的经纬度locaInfoUrl:" + url);
            dialog.show();
            HttpRequestUtil.get(url, latlngHandler);
        }
        tv_title.setText(carPortDetil.getTitle());
        tv_addr.setText(carPortDetil.getCity() + carPortDetil.getArea() + carPortDetil.getParkSysAddr());
        tv_parkcode.setText(carPortDetil.getCode());
        tv_opentime.setText(DateInfoUtil.getMonthgoMinutes(carPortDetil.getOpenTime())
                + "至" + DateInfoUtil.getMonthgoMinutes(carPortDetil.getEffTime()));
        //停一小时的
        tv_price.setText("每小时收费" + MoneyUtil.getYuan(carPortDetil.getMinutePrice()) + "元,最高收费" + MoneyUtil.getYuan(carPortDetil.getMaxAmount()) + "元");
    }

    /**
     * Animates the map to the point at a fixed zoom level of 16.
     */
    private void moveToLatlng(LatLng latlng) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latlng).zoom(16);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 右角popuwindow
     */
    private void initTitlePopup(int resId) {
        // Builds a new popup each time it is called, with collect at position 0 using the given
        // icon and share at position 1, the order onitemClick relies on.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick);
        titlePopup.addAction(new ActionItem(this, R.string.collect, resId));
        titlePopup.addAction(new ActionItem(this, R.string.share, R.mipmap.share));
    }

    private void resetcollect(int resId) {
        // Clears the items and adds the same two back in the same order, so positions 0 and 1 keep
        // their meaning; only the collect icon changes.
        titlePopup.cleanAction();
        titlePopup.addAction(new ActionItem(this, R.string.collect, resId));
        titlePopup.addAction(new ActionItem(this, R.string.share, R.mipmap.share));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back simply finishes the activity.
            case R.id.ll_goback:
                finish();
                break;

            case R.id.ll_more:
                if (getUserInfo() != null) {
                    if (carPortDetil != null && titlePopup != null) {
                        // The menu needs a login, loaded carport details and the collect state
                        // (titlePopup is built with it) before it opens.
                        titlePopup.show(ll_more);
                    } else {
                        ToastUtils.showShort("数据请求中,请稍候!");
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                }
                break;

            // Buy chain: this POST, then checkhandler, then plateNumhandler, then either
            // tipsBindPlate or showPopupwindow, and last the hourly purchase screen.
            case R.id.tv_sharepark:
                if (carPortDetil == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                } else {
                    if (getUserInfo() != null) {
                        // Same string comparison as in the collect menu; a carport the user
                        // published cannot be bought.
                        if (carPortDetil.getUserId().equals("" + getUserInfo().getUserId())) {
                            //自己发布的车位也无法购买
                            ToastUtils.showShort("无法购买自己发布的车位");
                        } else {
                            //请求检查接口
                            String url = RequestUtil.checkUrl;
                            LogUtil.e("checkUrl:" + url);
                            // The park status check sends only the carport's parkCode.
                            HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                    new OkHttpClientManager.Param("parkCode", carPortDetil.getParkCode())
                            }, checkhandler);
                        }
                    } else {
                        ToastUtils.showShort("请先登录");
                    }
                }
                break;
        }
    }

    /**
     * Shown when the user has no plates. Both buttons cancel the dialog first; confirm then opens
     * MineLicencePlateActivity so a plate can be added, and the buy chain must be started again
     * afterwards.
     */
    private void tipsBindPlate() {
        final MivonoDialog mivonoDialog = new MivonoDialog(this, R.layout.bindplate_dialog_layout, R.style.MivonoDialog_theme);
        mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
        TextView bt_enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
        TextView bt_cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
        bt_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mivonoDialog.cancel();
                Intent intent = new Intent(MarketDetailWithHourActivity.this, MineLicencePlateActivity.class);
                startActivity(intent);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mivonoDialog.cancel();
            }
        });
    }

    /**
     * Inflates a fresh picker view on each call, fills its list from platList, plays fade-in and
     * slide-up animations and shows it full screen.
     */
    private void showPopupwindow() {
        View view = View.inflate(getApplicationContext(), R.layout.chooseplate_popupwindow_layout, null);
        LinearLayout ll_popupwindow_chooseplate = (LinearLayout) view.findViewById(R.id.ll_popupwindow_chooseplate);
        ListView lv_popupwindow_chooseplate = (ListView) view.findViewById(R.id.lv_popupwindow_chooseplate);
        lv_popupwindow_chooseplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight to platList. The popup is dismissed before the
                // purchase screen starts, so going back lands on this screen without the picker.
                plateNum = platList.get(position).getPlateNum();
                mpopupWindow.dismiss();
                Intent intent = new Intent(MarketDetailWithHourActivity.this, EnterShareWithHourActivity.class);
                // The raw detail JSON is passed, not the parsed CarportInfo, together with the
                // chosen plate number.
                intent.putExtra("detail", detail);
                intent.putExtra("plate", plateNum);
                startActivity(intent);
            }
        });
        ChoosePlateAdapter adapter = new ChoosePlateAdapter(this, platList);
        lv_popupwindow_chooseplate.setAdapter(adapter);
        // A tap on the root view outside the list closes the picker; taps on list rows go to the
        // item listener instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });
        //设置一个动画的效果
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(fadeIn);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        ll_popupwindow_chooseplate.startAnimation(animation);

        // Set up only on the first call. It is full screen, and the empty BitmapDrawable
        // background together with focusable and outside-touchable lets back presses and outside
        // touches dismiss it.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        //显示popupwindow
        mpopupWindow.setContentView(view);
        // Shown at the bottom of the activity's root view with no offset, then update applies the
        // settings to the showing window.
        mpopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }
}
