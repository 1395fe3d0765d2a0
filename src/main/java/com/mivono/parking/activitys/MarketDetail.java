/*
 * Shows one carport listing and lets a logged-in user collect it, share it or start buying it.
 * onCreate inflates the layout, shows a loading dialog and reads the current date from a web
 * server's HTTP Date header on a background thread. webdatehandler then runs initData, which asks
 * for the collect state (logged-in users only) and for the carport details. setData parses the
 * details into carPortDetil, fills the image pager and derives price, day count and date JSON from
 * the site date. Buying chains checkhandler, plateNumhandler and then a plate chooser or a
 * bind-plate prompt, while the handlers share dialog, collectState and titlePopup.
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
import android.view.WindowManager;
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

public  class MarketDetail extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    /**
     * Full image URLs for the pager, cleared and refilled by setData. Its size is the page count
     * shown as "n/size". Being static, it is one list shared by every instance of this class.
     */
    public static ArrayList<String> list = new ArrayList<>();
    private LinearLayout ll_goback;
    private LinearLayout ll_parkspace_buy;
    private ViewPager viewPager;
    private TextView tv_parkspace_title;
    private TextView tv_username;
    private TextView tv_sharetime;
    private ImageView iv_userphoto;
    private TextView tv_publish_time;//发布时间
    private TextView tv_parkspace_address;//车位地址
    private TextView tv_parkspace_price;//日租
    private TextView tv_parkspace_lease;//总租
    private TextView tv_parkspace_lease_time;//截止时间
    private TextView tv_parkspace_describe;//车位描述
    /**
     * Count of entries DateInfoUtil.getInfo returns between the site date and the effective time.
     * setData shows it as the lease length and multiplies it by unitPrice.
     */
    private int day;
    private LinearLayout ll_more;
    private TitlePopup titlePopup;
    private TextView tv_collectNum;
    private TextView tv_visits;
    private ImageView iv_more;
    /**
     * Written by the background thread in onCreate before message 1 is sent, so it is set by the
     * time setData formats it.
     */
    private Date webSiteDate;
    private DetailPagerAdapter adapter;
    /**
     * Raw "data" string of the detail response, kept after initData unwraps it.
     */
    private String data;
    private String id;
    /**
     * JSON text of the first carport object. setData parses it, and the plate chooser passes it to
     * EnterShareWithDayActivity under the "detail" extra.
     */
    private String detail;
    private AnimalDialog dialog;
    /**
     * Built by getStartAndEndTimeJson from the site day, the effective day and the raw model
     * value, without the +1 used for json.
     */
    private String payjson;
    /**
     * Price divided by 100 and formatted with two decimals, so a price of "1500" becomes "15.00".
     */
    private String unitPrice;
    private TextView tv_parkmarktetdetail_view;
    /**
     * One ViewPagerFragment per image, created with its index. The adapter holds this same list,
     * so clearing it and calling notifyDataSetChanged refreshes the pager.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Plate picked in the chooser. It is sent as the "plate" extra.
     */
    private String plateNum;
    private String imgUrl = null;
    private CarportInfo carPortDetil;
    private PopupWindow sharepopupWindow;
    /**
     * Created once on first use. Later calls only swap in a freshly inflated content view.
     */
    private PopupWindow mpopupWindow;
    /**
     * Root view of the activity layout, used as the anchor when the plate chooser is shown.
     */
    private View myView;
    /**
     * Plates of the current user as returned by the plate list request. Row positions in the
     * chooser index into it.
     */
    private ArrayList<ChePai> platList;
    private LinearLayout ll_contact_owner;
    private TextView tv_work_period;
    private boolean canPurchased;
    /**
     * Date JSON from DateInfoUtil.getDateInfo, computed with model + 1.
     */
    private String json;
    private int paytype = 1;
    /**
     * day times unitPrice as a string, e.g. 10 days at "15.00" gives 150.0, stored as "150.0".
     */
    private String totalPrice;
    /**
     * initData is started only from here, so the carport details load only after the site date has
     * been fetched, because setData formats webSiteDate. When the fetch fails (what 0), no details
     * load and only the loading dialog is closed.
     */
    private Handler webdatehandler = new Handler() {//获得网站时间的handler
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                initData();
            } else if (msg.what == 0) {
                dialog.dismiss();
            }
        }
    };
    private boolean collectState = true;//车位收藏状态,true为未收藏
    /**
     * Shows the collect state only for a success message. With status "1", data "1" means
     * collected and "0" means not collected. Any other data value leaves titlePopup unset, so the
     * more button keeps showing the wait toast.
     */
    private Handler isCollecthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("车位是否被收藏的返回信息response：" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // This local data hides the field of the same name, so the field keeps the
                    // detail response.
                    String data = jsonObject.getString("data");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        if (data.equals("1")) {
                            MarketDetail.this.collectState = false;
                            // initTitlePopup is the only place that creates titlePopup, so the more
                            // menu exists only after this response has been handled.
                            initTitlePopup(R.mipmap.collect_big);
                        } else if (data.equals("0")) {
                            MarketDetail.this.collectState = true;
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
     * Handles the add-collect reply. On status "1" it flips collectState and swaps the menu icon.
     * This runs only from the menu, so titlePopup already exists for resetcollect.
     */
    private Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("车位收藏返回信息response：" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("收藏成功");
                        MarketDetail.this.collectState = false;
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
     * Handles the cancel-collect reply, mirroring collectHandler: status "1" marks the carport as
     * not collected and restores the empty icon.
     */
    private Handler cancelHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                dialog.dismiss();
                String response = (String) msg.obj;
                LogUtil.d("取消收藏返回信息response：" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    LogUtil.e("status:" + status);
                    if (status.equals("1")) {
                        ToastUtils.showShort("已取消收藏");
                        collectState = true;
                        resetcollect(R.mipmap.not_to_collect);
                    } else if (status.equals("0")) {
                        ToastUtils.showShort("取消收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    //共享停车支付前验证
    private Handler checkhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only a success message with status "1" and data "1" lets the purchase go on. Other
            // replies stop the flow with a toast.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.e("response:" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String data = jsonObject.getString("data");
                        if (data.equals("1")) {
                            String userId = getUserInfo().getUserId().toString();
                            // The plate list reply goes to plateNumhandler, which decides between
                            // the chooser and the bind prompt.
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

        ;
    };
    private Handler plateNumhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.d("response" + response);
                // The reply is unwrapped by ParseUtil and then turned into ChePai objects by
                // GsonUtil, replacing platList on each purchase attempt.
                String data = ParseUtil.getChePais(response);
                platList = GsonUtil.getChePais(data);

                // With no plate on record the user is offered the plate binding screen, because a
                // plate is needed to start the purchase screen.
                if (platList.size() == 0) {
                    tipsBindPlate();

                } else {
                    showPopupwindow();

                }

            }

        }

        ;
    };

    /**
     * Inflates a new chooser layout each time it is called. Picking a row stores that plate,
     * closes the window and opens the purchase screen with the carport JSON and the plate. Tapping
     * the layout root also closes it.
     */
    private void showPopupwindow() {

        View popupwindow_layout = View.inflate(getApplicationContext(), R.layout.chooseplate_popupwindow_layout, null);
        LinearLayout ll_popupwindow_chooseplate = (LinearLayout) popupwindow_layout.findViewById(R.id.ll_popupwindow_chooseplate);
        ListView mListView = (ListView) popupwindow_layout.findViewById(R.id.lv_popupwindow_chooseplate);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                plateNum = platList.get(position).getPlateNum();
                mpopupWindow.dismiss();

                Intent intent = new Intent(MarketDetail.this, EnterShareWithDayActivity.class);
                intent.putExtra("detail", detail);
                intent.putExtra("plate", plateNum);
                startActivity(intent);
            }
        });

        mListView.setAdapter(new ChoosePlateAdapter(MarketDetail.this, platList));

        popupwindow_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();

            }
        });

        // The backdrop fades in while the list panel slides up from the bottom.
        popupwindow_layout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in));
        ll_popupwindow_chooseplate.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_bottom_in));
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable together with focusable and outside-touchable lets touches
            // outside the content and the back key close the window.
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        mpopupWindow.setContentView(popupwindow_layout);
        // Shown full screen over myView, gravity bottom, so the panel sits at the bottom edge.
        mpopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }

    /**
     * The local dialog hides the loading dialog field, so cancelling it here leaves the loading
     * dialog alone. Confirm leads to MineLicencePlateActivity; cancel just closes.
     */
    private void tipsBindPlate() {
        final MivonoDialog dialog = new MivonoDialog(this, R.layout.bindplate_dialog_layout, R.style.MivonoDialog_theme);

        dialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
        TextView bt_enter = (TextView) dialog.getCustomView().findViewById(R.id.bt_enter);
        TextView bt_cancel = (TextView) dialog.getCustomView().findViewById(R.id.bt_cancel);
        bt_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(MarketDetail.this, MineLicencePlateActivity.class);
                startActivity(intent);

            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            // Positions follow the order of addAction in initTitlePopup and resetcollect: 0 is
            // collect and 1 is share.
            switch (position) {
                // Collecting needs loaded details and a logged-in user, and the carport must not
                // belong to that user. The owner check compares the carport's userId string with
                // the current user id made into a string.
                case 0:
                    if (carPortDetil == null) {
                        ToastUtils.showShort("数据请求中,请稍候!");
                        return;
                    }

                    if (getUserInfo() == null) {
                        ToastUtils.showShort("请先登录");
                        return;
                    }

                    String userid = carPortDetil.getUserId();
                    if (userid.equals(getUserInfo().getUserId() + "")) {
                        ToastUtils.showShort("无法收藏自己发布的车位");
                        return;
                    }


                    // collectState true means not yet collected, so the add request is POSTed to
                    // collectHandler. Otherwise the cancel request is a GET with both ids in the
                    // query, answered by cancelHandler.
                    if (collectState) {
                        LogUtil.e("去收藏");
                        String userId = String.valueOf(getUserInfo().getUserId());
                        HttpRequestUtil.post(RequestUtil.carportCollectUrl + "add", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("carportId", carPortDetil.getId() + ""), new OkHttpClientManager.Param("userId", userId + "")}, collectHandler);
                    } else {
                        LogUtil.e("取消收藏");
                        String userId = String.valueOf(getUserInfo().getUserId());
                        HttpRequestUtil.get(RequestUtil.cancelCollectUrl + "?userId=" + userId + "&carportId=" + carPortDetil.getId(), cancelHandler);
                    }


                    break;

                case 1:
                    // Shares a fixed card with set title, image URL and text. Nothing from this
                    // carport is put into the share.
                    ShareUtil.onCardShare(MarketDetail.this, "" , "泊车通", "http://wx3.sinaimg.cn/large/d629633bgy1fv6soxx49rj20e80e8gpt.jpg", "泊车通科技");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in myView so the plate chooser can be anchored to it later.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_parkmarketdetail, null);
        setContentView(myView);
        initView();
        setListener();
        // The date comes from the Date header of an HTTP response, not from the device clock. The
        // field is set before message 1 is sent, and message 0 on an I/O failure closes the dialog
        // instead of loading data.
        new Thread() {//获得网站当前时间（时间较准确）
            public void run() {
                super.run();
                URL url = null;
                try {
                    url = new URL("http://www.taobao.com");
                    URLConnection uc = url.openConnection();//生成连接对象

                    uc.connect(); //发出连接
                    // URLConnection.getDate gives milliseconds since the epoch, or 0 when the
                    // header is absent.
                    long ld = uc.getDate(); //取得网站日期时间

                    webSiteDate = new Date(ld); //转换为标准时间对象
                    webdatehandler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    webdatehandler.sendEmptyMessage(0);
                }


            }
        }.start();


    }

    private void initView() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_parkmarktetdetail_view = (TextView) findViewById(R.id.tv_parkmarktetdetail_view);
        tv_parkspace_title = (TextView) findViewById(R.id.tv_parkspace_title);
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_userphoto = (ImageView) findViewById(R.id.iv_userphoto);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);//发布时间
        tv_parkspace_address = (TextView) findViewById(R.id.tv_parkspace_address);//车位地址
        tv_parkspace_price = (TextView) findViewById(R.id.tv_parkspace_price);//日租
        tv_parkspace_lease = (TextView) findViewById(R.id.tv_parkspace_lease);//总租
        tv_parkspace_lease_time = (TextView) findViewById(R.id.tv_parkspace_lease_time);//截止时间
        tv_sharetime = (TextView) findViewById(R.id.tv_sharetime);
        tv_work_period = (TextView) findViewById(R.id.tv_work_period);//分享时段
        tv_parkspace_describe = (TextView) findViewById(R.id.tv_parkspace_describe);//车位描述
        ll_parkspace_buy = (LinearLayout) findViewById(R.id.ll_parkspace_buy);
        tv_collectNum = (TextView) findViewById(R.id.tv_collectNum);
        tv_visits = (TextView) findViewById(R.id.tv_visits);


        // The adapter gets the same fragments list that setData later fills.
        adapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager = (ViewPager) findViewById(R.id.marketdetail_viewPager);
        // Registering this activity lets onPageSelected keep the "n/size" counter in step with
        // swipes.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        // The dialog stays up until the collect-state response or the detail response, or a failed
        // site-date or detail request, dismisses it.
        if (dialog == null) {
            dialog = new AnimalDialog(MarketDetail.this);
        }
        dialog.show();
    }

    private void setListener() {
        ll_goback.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_parkspace_buy.setOnClickListener(this);

    }

    private void initData() {
        // The carport id comes from the "id" intent extra. It is used in both requests below.
        id = getIntent().getStringExtra("id");//车位id


        // Guests skip the collect-state request, so titlePopup is never built for them. The more
        // button then only shows the login toast.
        if (MarketDetail.this.getUserInfo() != null) {

            String userId = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());
            String url = RequestUtil.isCollectUrl + "?userId=" + userId + "&carportId=" + id;
            LogUtil.d("isCollectUrl===" + url);
            HttpRequestUtil.get(url, isCollecthandler);
        }


        // showImgs=true asks for the image list that setData turns into pager pages.
        String url = RequestUtil.carportInfoUrl + "pageList?id=" + id + "&showImgs=true";

        LogUtil.e("车位信息 url:" + url);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a failed request the dialog is closed and the request text is shown as a
                // toast.
                dialog.dismiss();
                ToastUtils.showShort(request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("response:" + response);
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply nests the list twice, like {"data":{"data":[{...}]}}. The outer
                    // "data" is read as a string, parsed again, and the inner array's first object
                    // becomes detail.
                    if (response.contains("data")) {
                        data = jsonObject.getString("data");
                        if (data.contains("data")) {
                            JSONObject jsonObject2 = new JSONObject(data);
                            JSONArray jsonArray = new JSONArray(jsonObject2.getString("data"));
                            JSONObject jsonObject3 = jsonArray.getJSONObject(0);
                            detail = jsonObject3.toString();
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
     * Resets the pager lists, loads the owner's avatar, maps the JSON onto CarportInfo and fills
     * every text view. It reads webSiteDate, so it must run after the site date has been fetched.
     */
    private void setData(String response) {

        list.clear();//防止数据重叠,先清除list中的数据
        fragments.clear();

        LogUtil.d("data :" + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            LogUtil.e("jsonObject:" + jsonObject);
            // The avatar is bound by xUtils from baseImgUrl plus the user's imgUrl. A JSON error
            // here only skips the avatar; the rest of setData still runs.
            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
            LogUtil.e("userInfo:" + userInfo);
            imgUrl = userInfo.getString("imgUrl");
            LogUtil.e("imgUrl:" + imgUrl);
            String url = RequestUtil.baseImgUrl + imgUrl;
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .build();
            x.image().bind(iv_userphoto, url, imageOptions);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        carPortDetil = gson.fromJson(response, CarportInfo.class);

        // Each relative image path becomes baseImgUrl plus the path, and gets a fragment with the
        // same index, so list and fragments stay the same length.
        for (int i = 0; i < carPortDetil.getImgs().size(); i++) {
            String imgsurl = carPortDetil.getImgs().get(i);
            String image = RequestUtil.baseImgUrl + imgsurl;
            LogUtil.d("image url = " + image);
            list.add(image);

            fragments.add(new ViewPagerFragment(i));
        }

        // The counter stays hidden when there are no images, and shows "1/n" for the first page
        // otherwise.
        if (list.size() != 0) {
            tv_parkmarktetdetail_view.setText("1/" + list.size());
            tv_parkmarktetdetail_view.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();


        LogUtil.e("tv_username:" + carPortDetil.getUserName());

        // price holds hundredths, e.g. "250" gives 2.5 and then unitPrice "2.50".
        double price = Double.parseDouble(carPortDetil.getPrice());
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        unitPrice = decimalFormat.format(price / 100);
        String endtime = carPortDetil.getEffTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting the site date to yyyy-MM-dd and parsing it back at 575 drops the time of day,
        // so the range starts at the start of the site day.
        String str = formatter.format(webSiteDate);


        LogUtil.e("data1" + webSiteDate.toString());
        LogUtil.e("str" + str);


        Date createtimedate = null;
        Date efftimedate = null;
        String effTimeStr = null;
        try {
            createtimedate = formatter.parse(str);
            // effTime is read with the same yyyy-MM-dd pattern and formatted back, so only the day
            // part is shown in the deadline text.
            efftimedate = formatter.parse(endtime);
            effTimeStr = formatter.format(efftimedate);
            tv_parkspace_lease_time.setText("(" + effTimeStr + "截止)");
            // model "0", "1" and "2" select the all-days, weekdays-only and weekend-only labels.
            // Other values leave the view unchanged.
            if (carPortDetil.getModel().equals("0")) {
                tv_work_period.setText("所用日期可用");
            } else if (carPortDetil.getModel().equals("1")) {
                tv_work_period.setText("仅工作日可用");
            } else if (carPortDetil.getModel().equals("2")) {
                tv_work_period.setText("仅周六,周日可用");
            }


            LogUtil.e("createtimedate" + createtimedate);
            LogUtil.e("efftimedate" + efftimedate);
            LogUtil.e("carPortDetil.getModel()" + carPortDetil.getModel());
            // getInfo is called with model + 1, and only the size of its result is kept as day.
            day = DateInfoUtil.getInfo(createtimedate, efftimedate, (Integer.parseInt(carPortDetil.getModel()) + 1)).size();
            LogUtil.e("day" + DateInfoUtil.getInfo(createtimedate, efftimedate, (Integer.parseInt(carPortDetil.getModel()) + 1)).size());

            json = DateInfoUtil.getDateInfo(createtimedate, efftimedate, (Integer.parseInt(carPortDetil.getModel()) + 1));
            LogUtil.e("json=" + json);

            // Unlike the two calls above, this one passes the model value without adding 1.
            payjson = DateInfoUtil.getStartAndEndTimeJson(createtimedate, efftimedate, (Integer.parseInt(carPortDetil.getModel())));
            LogUtil.e("新的 json=" + payjson);


        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        tv_parkspace_price.setText(unitPrice);

        tv_parkspace_title.setText(carPortDetil.getTitle());

        tv_username.setText(carPortDetil.getUserName());
        tv_collectNum.setText(carPortDetil.getCollectNum() + "次" + "收藏");
        tv_visits.setText(carPortDetil.getVisits() + "次" + "浏览");
        tv_parkspace_lease.setText(day + "天");
        // Computed from the formatted unitPrice, so the value is already rounded to cents before
        // the multiplication.
        totalPrice = (day * Double.parseDouble(unitPrice)) + "";

        LogUtil.e("totalPrice:" + totalPrice);

        String createTime = carPortDetil.getCreateTime();
        // TimeUtil.getNYearAgo turns the creation time into relative text shown before the
        // published suffix.
        tv_publish_time.setText(TimeUtil.getNYearAgo(createTime) + "发布");
        // City, area and parking address are joined with no separator.
        tv_parkspace_address.setText(carPortDetil.getCity() + carPortDetil.getArea() + carPortDetil.getParkSysAddr());
        tv_sharetime.setText(carPortDetil.getOpenTime());
        // An empty description is replaced by a placeholder sentence.
        if (carPortDetil.getDes().equals("")) {
            tv_parkspace_describe.setText("这家伙很懒,什么都没留下!");
        } else {
            tv_parkspace_describe.setText(carPortDetil.getDes() + "");
        }


    }


    //弹窗创建
    private void initTitlePopup(int icon) {

        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        titlePopup.setItemOnClickListener(onitemClick);

        // 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(this, R.string.collect,
                icon));
        titlePopup.addAction(new ActionItem(this, R.string.share,
                R.mipmap.share));

    }

    /**
     * Reuses the popup made by initTitlePopup, so it must run after initTitlePopup. The items are
     * cleared and re-added so the collect icon can change while the positions stay the same.
     */
    private void resetcollect(int icon) {
        titlePopup.cleanAction();
        titlePopup.addAction(new ActionItem(this, R.string.collect,
                icon));
        titlePopup.addAction(new ActionItem(this, R.string.share,
                R.mipmap.share));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so the share SDK can finish flows it
        // started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back simply finishes the activity.
            case R.id.ll_goback://返回
                finish();
                break;

            // 右上角更多按钮点击
            case R.id.ll_more:
                // titlePopup is assigned only after the collect-state response for a logged-in
                // user has arrived; until then the user is asked to wait.
                if (this.getUserInfo() != null) {
                    if (titlePopup != null) {
                        titlePopup.show(ll_more);
                    } else {
                        ToastUtils.showShort("数据请求中,请稍候!");
                    }
                } else {
                    ToastUtils.showShort("请先登录");
                }
                break;
            // Buying needs loaded details and a logged-in user, and the carport must not belong to
            // that user. It then POSTs the carport's parkCode to checkUrl, and the reply continues
            // in checkhandler.
            case R.id.ll_parkspace_buy:
                if (carPortDetil == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                    return;
                }
                if (MarketDetail.this.getUserInfo() == null) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                String ownerId = carPortDetil.getUserId();
                if (ownerId.equals(getUserInfo().getUserId() + "")) {
                    ToastUtils.showShort("无法分享自己发布的车位");
                    return;
                }

                //验证停车场状态
                String checkurl = RequestUtil.checkUrl;
                LogUtil.e("checkUrl:" + checkurl);
                HttpRequestUtil.post(checkurl, new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("parkCode", carPortDetil.getParkCode())}, checkhandler);

                break;
        }
    }


    /**
     * Not used; required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reduces the position modulo the image count and writes "page+1/size" to the counter. With 3
     * images, position 4 gives page 1 and the text "2/3"; a negative remainder is moved up by the
     * size.
     */
    @Override
    public void onPageSelected(int position) {
        int page = position % list.size();
        if (page < 0) {
            page += list.size();
        }
        //当前位置position设置为被选中状态
        for (int j = 0; j < list.size(); j++) {
            if (j == page) {
                String string = (page + 1) + "/" + list.size();
                tv_parkmarktetdetail_view.setText(string);
            }
        }
    }

    /**
     * Not used; required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
