/*
 * Shows the detail page of a day-leased parking spot and lets a logged-in user collect it, share
 * it, or start buying it. onCreate builds the views, shows a loading dialog and reads the current
 * date from a web server's response header on a background thread. webdatehandler then runs
 * initData, which resolves the spot id, asks for the user's collect state (which builds the title
 * popup) and fetches the spot detail. setData fills the image pager and text fields and works out
 * the usable days and total price from that date up to the spot's end date. Buying runs through
 * checkhandler, then plateNumhandler, then the plate popup or a bind-plate prompt, and ends by
 * opening EnterShareWithDayActivity with the raw detail JSON and the chosen plate.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ChoosePlateAdapter;
import com.mivono.parking.adapter.DetailPagerAdapter;
import com.mivono.parking.bean.CarportInfo;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.fragment.ViewPagerFragment;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.GsonUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ShareUtil;
import com.mivono.parking.utils.TimeUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.ActionItem;
import com.mivono.parking.view.MivonoDialog;
import com.mivono.parking.view.TitlePopup;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MarketDetailWithDayActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager marketdetail_viewPager;
    private DetailPagerAdapter adapter;
    private TextView tv_parkmarktetdetail_view;
    /**
     * Full image URLs of the current spot, one per pager page. It is static, so it belongs to the
     * class rather than to one screen, and setData clears it before refilling it.
     */
    public static ArrayList<String> list = new ArrayList<>();
    private TextView tv_parkspace_title;
    private TextView tv_username;
    private View myView;
    private PopupWindow mpopupWindow;
    private TextView tv_publish_time;
    private TextView tv_parkspace_address;
    private TextView tv_parkspace_price;
    private TextView tv_parkspace_lease;
    private TextView tv_parkspace_lease_time;
    private TextView tv_sharetime;
    private TextView tv_parkspace_describe;
    private int paytype = 1;

    /**
     * Raw JSON of the first element of the detail array, kept so it can be passed unchanged to
     * EnterShareWithDayActivity.
     */
    private String detail;
    private LinearLayout ll_goback;
    private LinearLayout ll_more;
    private ImageView iv_more;
    private PopupWindow sharepopupWindow;
    /**
     * Spot id, taken from the intent in initData and used in every request URL and in the share
     * link.
     */
    private String id;
    private AnimalDialog dialog;

    /**
     * Created on the UI thread, so this runs on the main looper. It is only triggered once the
     * network date has been fetched, because setData formats webSiteDate and needs it to be set
     * first. When the fetch fails (what 0), no details load and only the loading dialog is closed.
     */
    private Handler webdatehandler = new Handler() {
        // Message 1 is sent only after webSiteDate has been assigned on the worker thread, so
        // initData and then setData run with the date already set.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                UserInfoDao.initDatabase();
                initData();
            } else if (msg.what == 0) {
                dialog.dismiss();
            }
        }

        ;
    };
    /**
     * Answer to the collect-state query sent in initData. Data "1" means the user has already
     * collected the spot, so collectState becomes false and the next tap cancels. Data "0" means
     * not collected. Either value builds titlePopup with the matching icon. Any other value, or
     * status "0", only shows a toast, leaving titlePopup null, so the more button keeps asking the
     * user to wait.
     */
    private Handler isCollecthandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("车位是否被收藏的返回信息response：" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String data = json.getString("data");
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

        ;
    };
    /**
     * Answer to the add request from onitemClick. On status "1", collectState flips to false so
     * the next tap sends the cancel request, and the popup is rebuilt with the collected icon.
     */
    private Handler collectHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("车位收藏返回信息response：" + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    String status = json.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("收藏成功");
                        collectState = false;
                        //"收藏成功" 更改收藏图标
                        resetcollect(R.mipmap.collect_big);
                    } else if (status.equals("0")) {
                        ToastUtils.showShort("收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        ;
    };
    /**
     * Answer to the cancel request. It mirrors collectHandler: on status "1", collectState goes
     * back to true and the popup shows the not-collected icon again.
     */
    private Handler cancelHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("取消收藏返回信息response：" + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    String status = json.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("已取消收藏");
                        collectState = true;
                        //"取消收藏" 更改收藏图标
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
    private String data;
    private String imgUrl = null;
    private ImageView iv_userphoto;
    /**
     * Current date read from the web server's header. setData uses it as the first day of the
     * lease range instead of the device clock.
     */
    private Date webSiteDate;
    /**
     * Number of usable days from webSiteDate to the spot's end date for its model. It stays 0 if
     * the dates cannot be parsed.
     */
    private int day;
    private LinearLayout ll_parkspace_buy;
    private String json;
    private String payjson;
    /**
     * day times unitPrice, made into a string by concatenating the double, e.g. 3 days at 12.50
     * gives "37.5".
     */
    private String totalPrice;
    private boolean canPurchased;
    private TitlePopup titlePopup;
    private LinearLayout ll_contact_owner;
    /**
     * True means the spot is not collected yet, so a tap on the first popup entry sends an add
     * request. False means a tap sends a cancel request.
     */
    private boolean collectState = true;
    private TextView tv_collectNum;
    private TextView tv_visits;
    private String plateNum;
    private ArrayList<ChePai> platList;
    /**
     * Price with two decimals after dividing the server value by 100; see setData.
     */
    private String unitPrice;
    private TextView tv_work_period;
    /**
     * Null until the detail response has been parsed. The collect and buy paths check it first and
     * ask the user to wait while it is null.
     */
    private CarportInfo carPortDetil;
    /**
     * Prefix of the share link; the spot id is appended in onitemClick.
     */
    private String html5Url = "http://www.parking.example:8088?id=";
    /**
     * Text sent with a share. It holds the spot title once setData has run and is empty before
     * that.
     */
    private String shareDetail = "";
    /**
     * 检查停车场状态返回信息
     */
    private Handler checkhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                //检查停车场状态返回的数据
                LogUtil.e("response:" + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    String status = object.getString("status");
                    // Only status "1" together with data "1" goes on to the plate list; any other
                    // answer ends the purchase with a toast.
                    if (status.equals("1")) {
                        String data = object.getString("data");
                        if (data.equals("1")) {
                            //停车场网络状态畅通, 调取车牌列表接口
                            String userId = getUserInfo().getUserId().toString();
                            // getUserInfo is not null-checked here because this request is only
                            // posted from onClick after the login check passed.
                            HttpRequestUtil.get(RequestUtil.userPlateInfoUrl + "pageList?userId=" + userId, plateNumhandler);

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
     * 车牌列表返回信息
     */
    private Handler plateNumhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.d("response" + response);
                String result = ParseUtil.getChePais(response);
                // The response is first narrowed by ParseUtil and then turned into ChePai objects.
                // The list is kept in platList so the popup's click listener can look up the plate
                // by position.
                platList = GsonUtil.getChePais(result);
                if (platList.size() == 0) {
                    //无车牌,提示添加车牌
                    tipsBindPlate();
                } else {
                    //popupwindow 车牌列表布局
                    showPopupwindow();
                }

            }
        }

        ;
    };
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Positions match the order of the items added in initTitlePopup and resetcollect: 0 is
     * collect and 1 is share.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0://点击了收藏

                    // The checks run in order: data loaded, then user logged in, then user is not
                    // the publisher. The owner comparison needs carPortDetil, and the user id
                    // needs a logged-in user.
                    if (carPortDetil == null) {
                        ToastUtils.showShort("数据请求中,请稍候!");
                    } else if (getUserInfo() == null) {
                        ToastUtils.showShort("请先登录");
                    } else if (!carPortDetil.getUserId().equals(getUserInfo().getUserId() + "")) {
                        if (collectState) {
                            LogUtil.e("去收藏");
                            String userId = String.valueOf(getUserInfo().getUserId());
                            // Add is a POST with carportId, publishType "0" and userId; cancel
                            // below is a GET with userId and carportId in the query.
                            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("carportId", carPortDetil.getId() + ""), new OkHttpClientManager.Param("publishType", "0"), new OkHttpClientManager.Param("userId", userId)};
                            HttpRequestUtil.post(RequestUtil.carportCollectUrl + "add", params, collectHandler);

                        } else {
                            LogUtil.e("取消收藏");
                            String userId = String.valueOf(getUserInfo().getUserId());
                            HttpRequestUtil.get(RequestUtil.cancelCollectUrl + "?userId=" + userId + "&carportId=" + carPortDetil.getId(), cancelHandler);
                        }
                    } else {
                        ToastUtils.showShort("无法收藏自己发布的车位");
                    }
                    break;

                case 1://点击了分享
                    // The link is html5Url plus the spot id, and the text is shareDetail, the
                    // title set by setData.
                    ShareUtil.onCardShare(MarketDetailWithDayActivity.this, html5Url + id, "停巴", "http://wx3.sinaimg.cn/large/d629633bgy1fv6soxx49rj20e80e8gpt.jpg", shareDetail);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in myView because showPopupwindow anchors the plate popup to
        // it.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_parkmarketdetail, null);
        setContentView(myView);
        initView();
        setListener();

        // 获取网络时间。
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.taobao.com");
                    URLConnection uc = url.openConnection();// 生成连接对象
                    uc.connect(); // 发出连接
                    // getDate returns the response's Date header as milliseconds since the epoch.
                    long ld = uc.getDate(); // 取得网站日期时间

                    Date date = new Date(ld); // 转换为标准时间对象
                    webSiteDate = date;

                    webdatehandler.sendEmptyMessage(1);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an I/O failure, message 0 only closes the loading dialog, so no detail
                    // request is made.
                    webdatehandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
    初始化控件
     */
    private void initView() {
        //返回按钮
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        //更多按钮
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        //后面的小三角
        iv_more = (ImageView) findViewById(R.id.iv_more);

        //车位查看位置
        tv_parkmarktetdetail_view = (TextView) findViewById(R.id.tv_parkmarktetdetail_view);
        //车位标题
        tv_parkspace_title = (TextView) findViewById(R.id.tv_parkspace_title);
        //车位用户
        tv_username = (TextView) findViewById(R.id.tv_username);
        //用户头像
        iv_userphoto = (ImageView) findViewById(R.id.iv_userphoto);
        //发布时间
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        //车位地址
        tv_parkspace_address = (TextView) findViewById(R.id.tv_parkspace_address);
        //车位单价
        tv_parkspace_price = (TextView) findViewById(R.id.tv_parkspace_price);
        //出租天数
        tv_parkspace_lease = (TextView) findViewById(R.id.tv_parkspace_lease);
        //出租截止时间
        tv_parkspace_lease_time = (TextView) findViewById(R.id.tv_parkspace_lease_time);
        //开放时间
        tv_sharetime = (TextView) findViewById(R.id.tv_sharetime);
        //可用时间
        tv_work_period = (TextView) findViewById(R.id.tv_work_period);
        //车位描述
        tv_parkspace_describe = (TextView) findViewById(R.id.tv_parkspace_describe);
        //购买车位的控件
        ll_parkspace_buy = (LinearLayout) findViewById(R.id.ll_parkspace_buy);
        //收藏数
        tv_collectNum = (TextView) findViewById(R.id.tv_collectNum);
        //浏览数
        tv_visits = (TextView) findViewById(R.id.tv_visits);

        // The same fragments list object is passed to the adapter here and refilled in setData,
        // which then calls notifyDataSetChanged.
        adapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.marketdetail_viewPager);
        // This activity is the page listener, so onPageSelected keeps the "n/total" counter in
        // step with the pager.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        // Loading dialog. It is dismissed when the detail response or a collect response arrives, or
        // when the network date or the detail cannot be fetched.
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
        dialog.show();


    }

    /*
    初始化监听器
     */
    private void setListener() {
        ll_goback.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_parkspace_buy.setOnClickListener(this);

    }

    /**
     * 开始获取详细信息
     */
    private void initData() {

        /*
        拿到车位的id
         */
        if (getIntent().getStringExtra("id") != null) {
            // An id extra from inside the app takes priority.
            id = getIntent().getStringExtra("id");
        } else {
            // Otherwise the activity was opened from a URI, and the id comes from its "id" query
            // parameter.
            id = getIntent().getData().getQueryParameter("id");
        }
        //判断车位是否被收藏
        if (getUserInfo() != null) {
            String userId = "";
            if (getUserInfo() == null) {
                userId = "";
            } else {
                userId = getUserInfo().getUserId() + "";
            }

            // The collect-state request is sent only for a logged-in user, so titlePopup stays
            // null for guests. onClick asks guests to log in before it reads titlePopup.
            String url = RequestUtil.isCollectUrl + "?userId=" + userId + "&carportId=" + id;
            LogUtil.d("isCollectUrl===" + url);
            HttpRequestUtil.get(url, isCollecthandler);
        }
        /*
        拼接车位详情请求URL
         */
        String url = RequestUtil.carportInfoUrl + "pageList?id=" + id + "&showImgs=true";
        LogUtil.e("车位信息 url:" + url);

        // The detail request runs alongside the collect-state request. Each one dismisses the
        // loading dialog when it answers, whichever comes first.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
                // On failure, the toast shows the request's own string.
                ToastUtils.showShort(request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("response:" + response);
                dialog.dismiss();
                try {
                    JSONObject dataJson = new JSONObject(response);
                    // The response nests the detail twice: an outer "data" string holds an object
                    // whose own "data" string is a JSON array, and only element 0 is used. The
                    // contains checks are plain substring tests made before each getString.
                    if (response.contains("data")) {
                        data = dataJson.getString("data");
                        if (data.contains("data")) {
                            JSONObject data1 = new JSONObject(data);
                            //车位详情
                            JSONArray detailArray = new JSONArray(data1.getString("data"));
                            JSONObject detailObject = detailArray.getJSONObject(0);
                            detail = detailObject.toString();
                            //车位详情
                            setData(detail);
                            LogUtil.d("detail" + detail);
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 车位信息数据详情
     */
    private void setData(String data) {
        // Both lists are cleared first so that a repeated call does not add a second set of images
        // and pages.
        list.clear();
        fragments.clear();
        LogUtil.d("data :" + data);

        try {
            // The avatar is parsed in its own try block, so a missing userInfo or imgUrl only
            // skips the avatar and the rest of setData still runs.
            JSONObject jsonObject = new JSONObject(data);
            LogUtil.e("jsonObject:" + jsonObject);
            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
            LogUtil.e("userInfo:" + userInfo);
            imgUrl = userInfo.getString("imgUrl");
            LogUtil.e("imgUrl:" + imgUrl);

            String url = RequestUtil.baseImgUrl + imgUrl;
            ImageOptions imageOptions = new ImageOptions.Builder().build();
            x.image().bind(iv_userphoto, url, imageOptions);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        // The same JSON string is parsed a second time with Gson into CarportInfo for every other
        // field.
        carPortDetil = gson.fromJson(data, CarportInfo.class);

        // Each relative image path gets baseImgUrl as a prefix, and page i gets a
        // ViewPagerFragment built with index i.
        for (int i = 0; i < carPortDetil.getImgs().size(); i++) {
            String url = RequestUtil.baseImgUrl + carPortDetil.getImgs().get(i);
            LogUtil.d("image url = " + url);
            list.add(url);
            fragments.add(new ViewPagerFragment(i));
        }
        // The "1/N" counter is shown only when there is at least one image.
        if (list.size() != 0) {
            tv_parkmarktetdetail_view.setText("1" + "/" + list.size());
            tv_parkmarktetdetail_view.setVisibility(View.VISIBLE);

        }
        adapter.notifyDataSetChanged();

        LogUtil.e("tv_username:" + carPortDetil.getUserName());
        // The price field holds hundredths: "1250" gives 12.5, which is formatted as "12.50". The
        // pattern keeps at least one whole digit, so "5" becomes "0.05".
        double d = Double.parseDouble(carPortDetil.getPrice());
        DecimalFormat df = new DecimalFormat("######0.00");
        unitPrice = df.format(d / 100);
        String effTime = carPortDetil.getEffTime();

        //格式转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Formatting webSiteDate and parsing it back drops the time of day, so the range starts at
        // midnight of the server date.
        String str = sdf.format(webSiteDate);
        LogUtil.e("data1" + webSiteDate.toString());

        LogUtil.e("str" + str);
        try {
            Date createtimedate = sdf.parse(str);
            // effTime must be in yyyy-MM-dd form. A ParseException skips the end-date label, the
            // period label and the day and JSON values, so day keeps its previous value.
            Date efftimedate = sdf.parse(effTime);
            String efftimeStr = sdf.format(efftimedate);
            tv_parkspace_lease_time.setText("(" + efftimeStr + "截止" + ")");

            // Model "0", "1" and "2" each set one period label; any other model leaves the label
            // as it is.
            if (carPortDetil.getModel().equals("0")) {
                tv_work_period.setText("所用日期可用");
            } else if (carPortDetil.getModel().equals("1")) {
                tv_work_period.setText("仅工作日可用");
            } else if (carPortDetil.getModel().equals("2")) {
                tv_work_period.setText("仅双休日可用");
            }

            LogUtil.e("createtimedate" + createtimedate);
            LogUtil.e("efftimedate" + efftimedate);
            LogUtil.e("carPortDetil.getModel()" + carPortDetil.getModel());

            //可用天数
            day = DateInfoUtil.getInfo(createtimedate, efftimedate, Integer.parseInt(carPortDetil.getModel()) + 1).size();
            LogUtil.e("day" + DateInfoUtil.getInfo(createtimedate, efftimedate, Integer.parseInt(carPortDetil.getModel()) + 1).size());
            //日期信息json
            json = DateInfoUtil.getDateInfo(createtimedate, efftimedate, Integer.parseInt(carPortDetil.getModel()) + 1);

            LogUtil.e("json=" + json);
            //起止时间json
            payjson = DateInfoUtil.getStartAndEndTimeJson(createtimedate, efftimedate, Integer.parseInt(carPortDetil.getModel()));
            LogUtil.e("新的 json=" + payjson);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        tv_parkspace_price.setText(unitPrice);
        tv_parkspace_title.setText(carPortDetil.getTitle());
        //车位详情分享
        shareDetail = carPortDetil.getTitle();

        tv_username.setText(carPortDetil.getUserName());
        tv_collectNum.setText(carPortDetil.getCollectNum() + "次收藏");
        tv_visits.setText(carPortDetil.getVisits() + "次浏览");
        tv_parkspace_lease.setText(day + "天");
        totalPrice = day * Double.parseDouble(unitPrice) + "";
        LogUtil.e("totalPrice:" + totalPrice);
        String createTime = carPortDetil.getCreateTime();
        tv_publish_time.setText(TimeUtil.getNYearAgo(createTime) + "发布");
        // City, area and park address are joined with no separator.
        tv_parkspace_address.setText(carPortDetil.getCity() + carPortDetil.getArea() + carPortDetil.getParkSysAddr());

        tv_sharetime.setText(carPortDetil.getOpenTime());
        // An empty description is replaced with a fixed placeholder text.
        if (carPortDetil.getDes().equals("")) {
            tv_parkspace_describe.setText("这家伙很懒,什么都没留下!");
        } else {
            tv_parkspace_describe.setText("" + carPortDetil.getDes());
        }
    }

    //初始化标题栏弹窗（收藏，分享）
    private void initTitlePopup(int icon) {
        // The collect entry must stay first and share second, because onitemClick switches on
        // position.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //给标题栏弹窗添加子类
        titlePopup.setItemOnClickListener(onitemClick);
        titlePopup.addAction(new ActionItem(this, R.string.collect, icon));
        titlePopup.addAction(new ActionItem(this, R.string.share, R.mipmap.share));
    }

    /**
     * The items are removed and added again in the same order so the positions in onitemClick stay
     * valid. titlePopup is never null here, because the collect responses only follow a tap on
     * this popup.
     */
    private void resetcollect(int icon) {
        titlePopup.cleanAction();
        titlePopup.addAction(new ActionItem(this, R.string.collect, icon));
        titlePopup.addAction(new ActionItem(this, R.string.share, R.mipmap.share));
    }

    private void showPopupwindow() {
        // A new content view is inflated on every call, so each showing starts its animations
        // fresh: the dim background fades in and the list panel slides up.
        View pWindowView = View.inflate(getApplicationContext(), R.layout.chooseplate_popupwindow_layout, null);
        LinearLayout ll_popupwindow_chooseplate = (LinearLayout) pWindowView.findViewById(R.id.ll_popupwindow_chooseplate);
        ListView lv_popupwindow_chooseplate = (ListView) pWindowView.findViewById(R.id.lv_popupwindow_chooseplate);
        lv_popupwindow_chooseplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // 车牌号
                plateNum = platList.get(position).getPlateNum();
                mpopupWindow.dismiss();

                // 去确认分享信息
                Intent intent = new Intent(MarketDetailWithDayActivity.this, EnterShareWithDayActivity.class);
                // The next screen gets the raw detail JSON and the chosen plate.
                intent.putExtra("detail", detail);
                intent.putExtra("plate", plateNum);
                startActivity(intent);
            }

        });
        ChoosePlateAdapter chooseplateadapter = new ChoosePlateAdapter(this, platList);
        lv_popupwindow_chooseplate.setAdapter(chooseplateadapter);
        // A tap on the dim area around the list closes the popup.
        pWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });


        pWindowView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        ll_popupwindow_chooseplate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

        // The PopupWindow is created only once and reused; each call only swaps its content view.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set so that, together with outside-touchable, a touch
            // outside the content dismisses the window.
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);

        }
        mpopupWindow.setContentView(pWindowView);
        mpopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }

    //如果无车牌,提示绑定车牌
    private void tipsBindPlate() {

        // Asks a user with no bound plate whether to go to plate management; yes opens
        // MineLicencePlateActivity and both buttons close the dialog.
        final MivonoDialog ad = new MivonoDialog(this, R.layout.bindplate_dialog_layout, R.style.MivonoDialog_theme);
        ad.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
        TextView yesbutton = (TextView) ad.getCustomView()
                .findViewById(R.id.bt_enter);
        TextView nobutton = (TextView) ad.getCustomView().findViewById(
                R.id.bt_cancel);
        // 为确认按钮添加事件,跳转到绑定车牌页面
        yesbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.cancel();
                Intent intent = new Intent(MarketDetailWithDayActivity.this, MineLicencePlateActivity.class);
                startActivity(intent);
            }
        });

        nobutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on to the share SDK so it can finish any share started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                //finish当前页面
                finish();
                break;
            case R.id.ll_more:
                // titlePopup is built only after the collect-state response. A logged-in user
                // tapping before it arrives, or after it failed, is asked to wait.
                if (getUserInfo() != null) {
                    if (titlePopup != null) {
                        titlePopup.show(ll_more);
                    } else {
                        ToastUtils.showShort("数据请求中,请稍候!");
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                }
                break;
            case R.id.ll_parkspace_buy:
                // Checked first, because the owner comparison and the parkCode below both read
                // carPortDetil.
                if (carPortDetil == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                } else if (getUserInfo() != null) {
                    //判断该车位是否是用户发布的车位
                    if (carPortDetil.getUserId().equals(getUserInfo().getUserId() + "")) {

                        ToastUtils.showShort("无法购买自己发布的车位");
                    } else {
                        //请求后台检查停车场状态
                        String url = RequestUtil.checkUrl;
                        LogUtil.e("checkUrl:" + url);
                        // The park-status check sends only the spot's parkCode; the rest of the
                        // chain runs in checkhandler.
                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("parkCode", carPortDetil.getParkCode())};
                        HttpRequestUtil.post(url, params, checkhandler);
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                }
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int num) {
        final int size = list.size();
        // The page number is wrapped into 0..size-1, and negatives are shifted up. For example,
        // page 4 of 3 images gives index 1, shown as "2/3".
        int index = num % size;
        if (index < 0) {
            index = index + size;
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                String num1 = i + 1 + "/" + list.size();
                tv_parkmarktetdetail_view.setText(num1);
            }
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
