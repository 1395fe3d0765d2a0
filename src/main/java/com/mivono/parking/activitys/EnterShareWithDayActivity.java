/*
 * Shows a shared parking space that can be bought by the day, and runs that purchase with either
 * wallet balance or Alipay. onCreate reads a remote web server's clock on a background thread.
 * webdatehandler then requests the wallet balance and parses the carport JSON from the intent into
 * the screen, working out the day count and total price from that server date. Pressing pay reads
 * the server clock again, and the order goes ahead only when both readings fall on the same date
 * less than five minutes apart. After that the carport is checked again, a purchase order is
 * created, and the order is paid through a chain of Handlers that pass each network result to the
 * next step through shared fields such as carportInfo, day, payjson, pay_type and dialog.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.CarportInfo;
import com.mivono.parking.utils.AlipayToPayUtils;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.DateInfoUtil;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.PayResult;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.RoundImageView;
import com.mivono.parking.view.MivonoDialogHight;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the click listener itself, so every view wired in initViews reaches onClick, which tells
 * them apart by view id.
 */
public class EnterShareWithDayActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_balance_btn, rl_ali_btn;
    private ImageView iv_balance_btn, iv_ali_btn;
    private String detail;
    private String plate;
    private RoundImageView iv_userphoto;
    private TextView tv_name, tv_park_name, tv_park_addr, tv_share_time, tv_share_cycle, tv_share_leases, tv_plate, tv_price, tv_single_price;
    /**
     * share_price_fen is the carport's per-day price as returned by the server, and
     * share_price_yuan is the same price converted by MoneyUtil.getYuan for display.
     */
    private String name, park_name, park_addr, share_time, share_cycl, share_leases, share_price_fen, share_price_yuan, image_url;
    private Bitmap bitmap;
    private String imgUrl;
    private ImageView  iv_image;
    private CarportInfo carportInfo;
    private View myView;
    /**
     * Set once by onCreate's thread before message 1 is sent, so setData and the message 2 check
     * can rely on it being non-null.
     */
    private Date webSiteDate;//第一次webdate
    /**
     * Written again by every pay attempt's thread just before message 2 is sent, so each check
     * compares the first reading against the latest one.
     */
    private Date webSiteDateEnd;//第二次webdate
    /**
     * Created lazily by the popup buttons and reused afterwards; the direct Alipay path never
     * creates it, which is why the failure branches test it for null before dismissing.
     */
    private AnimalDialog dialog;
    private PopupWindow payPopupWindow;
    /**
     * Read by orderIdhandler only after the order comes back, so the value at that moment picks
     * the payment route, not the value when pay was pressed.
     */
    private int pay_type;
    private final int PAYTYPE_ALIPAY = 1;//支付宝支付
    private final int PAYTYPE_BALANCE = 0;//余额支付
    /**
     * Number of billable days from DateInfoUtil.getInfo; it stays 0 if setData's date parsing
     * throws, and then the total price comes out as zero days' worth.
     */
    private int day;
    /**
     * Stays null until setData has run, and onClick uses that null to refuse payment while data is
     * still loading.
     */
    private String totalPriceYuan;
    private String json;
    /**
     * Built from the server date, the end date and the share model, then sent as the remark
     * parameter of the buy request.
     */
    private String payjson;//支付时使用的json

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myView = LayoutInflater.from(this).inflate(R.layout.activity_entershare_layout, null);
        setContentView(myView);
        pay_type = PAYTYPE_BALANCE;
        initViews();
        // Network I/O is not allowed on the main thread, so the clock read happens here and the
        // result is passed back to webdatehandler as message 1.
        new Thread() {//进入支付界面的线程

            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.taobao.com");
                    URLConnection uc = url.openConnection();//生成连接对象
                    uc.connect(); //发出连接
                    // getDate returns the Date response header in milliseconds since the epoch, or
                    // 0 when the server sends none.
                    long ld = uc.getDate(); //取得网站日期时间
                    webSiteDate = new Date(ld); //转换为标准时间对象
                    // Sent only when the connection succeeds; if it throws, nothing else loads and
                    // totalPriceYuan stays null, so the pay button only shows the waiting toast.
                    webdatehandler.sendEmptyMessage(1);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络繁忙,请稍候再试");
                }
            }

        }.start();
    }

    /**
     * Message 1 follows the first clock reading and loads the page; message 2 follows each
     * pay-time clock reading and decides whether the purchase may go ahead.
     */
    private Handler webdatehandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Without a logged-in user neither the balance nor the carport details load,
                    // which leaves the page unpayable.
                    if (getUserInfo() != null) {
                        String user_id = getUserInfo() != null ? getUserInfo().getUserId() + "" : "";
                        String carportInfoUrl = RequestUtil.walletInfoUrl + "get?" + "userId=" + user_id;
                        LogUtil.d("url===" + carportInfoUrl);
                        // The balance request is asynchronous and its reply goes to
                        // remainsumhandler; getExtra runs straight after without waiting, so
                        // balance can still be the initial value when the pay popup opens.
                        HttpRequestUtil.get(carportInfoUrl, remainsumhandler);

                        // Safe to use webSiteDate inside setData here, because message 1 is only
                        // sent after that field has been assigned.
                        getExtra();
                    } else {
                        ToastUtils.showShort("用户登录无法获取,请重新登录");
                    }
                    break;
                case 2:
                    Boolean ifdateequal = DateInfoUtil.isSameDate(webSiteDate, webSiteDateEnd);//判断是否在同一天

                    // 300000 ms is five minutes: readings at 10:00:00 and 10:04:59 differ by
                    // 299000 and pass, while 10:05:00 gives exactly 300000 and fails.
                    Boolean iftimedistance = (webSiteDateEnd.getTime() - webSiteDate.getTime()) < 300000;//判断是否5分钟内
                    // Both tests must pass; readings at 23:58 and 00:01 are only three minutes
                    // apart but fail because the dates differ.
                    if (ifdateequal) {
                        if (iftimedistance) {
                            // Fetches the carport again by id so CarPorthandler can confirm it is
                            // still available before an order is created.
                            HttpRequestUtil.get(RequestUtil.carportInfoUrl + "get?" + "id=" + carportInfo.getId(), CarPorthandler);
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtils.showShort("页面停留超时,请重新进入");
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort("页面停留超时,请重新进入");
                    }
                    break;
            }
        }
    };
    /**
     * Stores the wallet balance as a string only on a successful reply; on any other message
     * balance keeps its initial "-1".
     */
    private Handler remainsumhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String res = (String) msg.obj;
                LogUtil.d("res=:" + res);
                balance = ParseUtil.getMoney(res);
                LogUtil.d("balance=:" + balance);
            }
        }
    };
    /**
     * Handles the fresh carport lookup from the message 2 check and, if the space is still open,
     * posts the buy request whose reply goes to orderIdhandler.
     */
    private Handler CarPorthandler = new Handler() {
        public String response;

        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                response = (String) msg.obj;
                LogUtil.e("崩溃前的返回数据:" + response);
                // State "0" is treated as still purchasable; any other state dismisses the loading
                // dialog and reports that the space is already shared.
                if ("0".equals(ParseUtil.getState(response))) {
                    // The per-day price is sent as returned by the server, together with day as
                    // the time parameter, so the server receives both the unit price and the day
                    // count.
                    String carportPrice = carportInfo.getPrice();
                    String buyUrl = RequestUtil.carportInfoUrl + "buy";
                    OkHttpClientManager.Param[] buyparam = new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("carportId", carportInfo.getId() + ""),
                            new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + ""),
                            new OkHttpClientManager.Param("plateNum", plate),
                            new OkHttpClientManager.Param("price", carportPrice),
                            new OkHttpClientManager.Param("time", day + ""),
                            new OkHttpClientManager.Param("publishType", "0"),
                            new OkHttpClientManager.Param("remark", payjson),
                            new OkHttpClientManager.Param("endTime", carportInfo.getEffTime()),
                    };
                    LogUtil.e("测试:carportId" + carportInfo.getId() + " userId" + getUserInfo().getUserId() + " plateNum" + plate + " price" + carportPrice + " time" + day + " remark" + payjson + " endTime" + carportInfo.getEffTime());
                    // Unlike the later payment calls, this post carries the user's token.
                    HttpRequestUtil.post(buyUrl, getUserInfo().getToken(), buyparam, orderIdhandler);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtils.showShort("该车位已被分享");
                }
            }
        }
    };
    /**
     * Creates the payment step once the server has returned an order: status "1" supplies data.id
     * as the order id, which is then sent to the Alipay or balance payment endpoint according to
     * pay_type.
     */
    private Handler orderIdhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    String orderIdjson = (String) msg.obj;
                    LogUtil.e("response" + orderIdjson);
                    String orderId1 = null;
                    JSONObject object = null;
                    try {
                        object = new JSONObject(orderIdjson);
                        if (object.getString("status").equals("1")) {
                            orderId1 = object.getJSONObject("data").getString("id");
                            LogUtil.e("orderId=" + orderId1);
                            if (pay_type == PAYTYPE_ALIPAY) {
                                // The Alipay order reply goes to TradeNohandler, which starts the
                                // Alipay SDK.
                                HttpRequestUtil.post(RequestUtil.zfbPayOrderUrl, new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("orderId", orderId1), new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")}, TradeNohandler);
                            } else if (pay_type == PAYTYPE_BALANCE) {
                                String url = RequestUtil.yePayOrderUrl;
                                LogUtil.e("url:" + url);
                                LogUtil.e("orderId:" + orderId1);
                                LogUtil.e("userId:" + getUserInfo().getUserId());
                                // The balance payment reply goes to yepayhandler, which reports
                                // the result and moves to MainActivity.
                                HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("orderId", orderId1), new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")}, yepayhandler);
                            }
                        } else {
                            ToastUtils.showShort("获取支付订单号失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    LogUtil.e("即将跳入支付宝的步骤失败了");
                    break;
            }
        }
    };
    /**
     * Finishes a balance payment: status "1" counts as success, and anything else shows the
     * failure toast.
     */
    private Handler yepayhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.e("余额支付信息 response:" + response);
                // Dismissed before parsing, so the loading indicator closes even when the reply is
                // not valid JSON.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("1")) {
                        ToastUtils.showShort("余额支付成功");
                        Intent intent = new Intent(EnterShareWithDayActivity.this, MainActivity.class);
                        // The "type" extra of 1 is the same value the Alipay success path sends to
                        // MainActivity.
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort("余额支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * result and resultStatus carry the Alipay SDK outcome from the SDK_PAY_FLAG case to the later
     * payReturn reply case in payhandler.
     */
    private String result;
    private String resultStatus;
    /**
     * Turns the server's Alipay order into an SDK call: status "1" supplies data.payId as the
     * trade number passed to AlipayToPayUtils.pay.
     */
    private Handler TradeNohandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = msg.obj.toString();
                String status = null;
                try {
                    JSONObject object1 = new JSONObject(response);
                    status = object1.getString("status");
                    LogUtil.e("status=" + status);
                    LogUtil.e("response=" + response);
                    if (status.equals("1")) {
                        String OutTradeNo = null;
                        String amount = null;
                        try {
                            JSONObject object = new JSONObject(response);
                            OutTradeNo = object.getJSONObject("data").getString("payId");
                            amount = object.getJSONObject("data").getString("amount");//单位分
                            String amountyuan = MoneyUtil.getYuan(amount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("OutTradeNo =" + OutTradeNo);
                        // The amount handed to Alipay is totalPriceYuan as computed by setData,
                        // and the SDK result comes back to payhandler as SDK_PAY_FLAG.
                        AlipayToPayUtils.pay(EnterShareWithDayActivity.this, OutTradeNo, totalPriceYuan, carportInfo.getTitle(), "购买" + carportInfo.getTitle(), payhandler);
                    } else {
                        ToastUtils.showShort("获取支付宝支付订单号失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Handles two kinds of message in turn: first the Alipay SDK result, which it forwards to the
     * payReturn endpoint, and then that endpoint's success reply, which decides what the user
     * sees.
     */
    private Handler payhandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlipayToPayUtils.SDK_PAY_FLAG: {//买车位支付宝支付信息返回
                    PayResult payResult = new PayResult((String) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    // Kept in fields because the outcome toast is shown later, in the
                    // HANDLER_NETWORK_SUCCESS case, after the payReturn request finishes.
                    resultStatus = payResult.getResultStatus();
                    result = payResult.getResult();
                    String payReturn = RequestUtil.baseURL + "/payOrderLog/payReturn";

                    LogUtil.e("resultStatus:" + resultStatus);
                    LogUtil.e("result:" + result);
                    // payhandler is passed as its own callback, so the server's reply arrives back
                    // here as HANDLER_NETWORK_SUCCESS; any other message value from that request
                    // matches no case and shows nothing.
                    HttpRequestUtil.post(payReturn, new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("resultStatus", resultStatus),
                            new OkHttpClientManager.Param("result", result)
                    }, payhandler);
                    break;
                }
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        Intent intent = new Intent(EnterShareWithDayActivity.this, MainActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        EnterShareWithDayActivity.this.finish();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShort("支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.showShort("支付失败");
                        }
                    }
                    break;
            }

        }

        ;
    };

    /**
     * A missing "detail" extra leaves detail as it was before setData is called, while a missing
     * "plate" becomes an empty string so the plate view and buy parameter are never null.
     */
    private void getExtra() {
        if (getIntent().getStringExtra("detail") != null) {
            detail = getIntent().getStringExtra("detail");
        }
        if (getIntent().getStringExtra("plate") != null) {
            plate = getIntent().getStringExtra("plate");
        } else {
            plate = "";
        }
        setData(detail);
    }

    /**
     * Looks up every view and wires the clickable ones to onClick; balance payment starts
     * selected, matching the pay_type set in onCreate.
     */
    private void initViews() {
        iv_userphoto = findViewById(R.id.iv_userphoto);
        tv_name = findViewById(R.id.tv_name);
        tv_park_name = findViewById(R.id.tv_park_name);
        tv_park_addr = findViewById(R.id.tv_parka_ddr);
        tv_share_time = findViewById(R.id.tv_share_time);
        tv_share_cycle = findViewById(R.id.tv_share_cycle);
        tv_share_leases = findViewById(R.id.tv_share_leases);
        tv_plate = findViewById(R.id.tv_plate);
        tv_price = findViewById(R.id.tv_price);
        tv_single_price = findViewById(R.id.tv_single_price);
        iv_image = findViewById(R.id.iv_image);
        iv_balance_btn = findViewById(R.id.iv_balance_btn);
        iv_ali_btn = findViewById(R.id.iv_ali_btn);
        rl_balance_btn = (RelativeLayout) findViewById(R.id.rl_balance_btn);
        rl_ali_btn = (RelativeLayout) findViewById(R.id.rl_ali_btn);
        findViewById(R.id.rl_to_pay).setOnClickListener(this);
        findViewById(R.id.ll_goback).setOnClickListener(this);
        findViewById(R.id.tv_mivono_share_agreement).setOnClickListener(this);
        rl_balance_btn.setOnClickListener(this);
        rl_ali_btn.setOnClickListener(this);
        iv_balance_btn.setImageResource(R.mipmap.choose);
        iv_ali_btn.setImageResource(R.mipmap.unchoose);
        pay_type = PAYTYPE_BALANCE;

    }

    /**
     * "-1" until the wallet reply is parsed; the popup compares it numerically, so with total
     * 30.00 and balance -1 the check 30.00 <= -1 fails and the recharge and Alipay buttons are
     * shown instead of confirm.
     */
    private String balance = "-1";

    /**
     * Parses the carport JSON, fills every text view, and derives day, payjson and totalPriceYuan;
     * it needs webSiteDate to be set already and the carport to have at least one image.
     */
    private void setData(String data) {
        LogUtil.d("data :" + data);
        Gson gson = new Gson();
        carportInfo = gson.fromJson(data, CarportInfo.class);

        imgUrl = RequestUtil.baseImgUrl + carportInfo.getImgs().get(0);
        name = carportInfo.getUserName();
        park_name = carportInfo.getTitle();
        park_addr = carportInfo.getAddr();
        share_time = carportInfo.getOpenTime();
        share_cycl = carportInfo.getModel();
        // Keeps only the text before the first space of the end time, so a date-and-time value is
        // shown as just its date.
        share_leases = carportInfo.getEffTime().split(" ")[0];
        share_price_fen = carportInfo.getPrice();
        share_price_yuan = MoneyUtil.getYuan(share_price_fen);
        String efftime = carportInfo.getEffTime();
        LogUtil.e("efftime:" + efftime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then re-parsing the server date drops its time of day, so the day count
        // starts at midnight of the server's current date.
        String str = sdf.format(webSiteDate);
        LogUtil.e("data1" + webSiteDate.toString());
        LogUtil.e("str" + str);
        Date createtimedate = null;
        Date efftimedate = null;
        try {
            createtimedate = sdf.parse(str);
            // SimpleDateFormat.parse reads only the leading date part, so a trailing time in
            // efftime is ignored rather than causing an error.
            efftimedate = sdf.parse(efftime);
            LogUtil.e("createtimedate" + createtimedate);
            LogUtil.e("efftimedate" + efftimedate);
            // The day count is the size of the list returned by getInfo for model + 1, while
            // payjson below is built with the model value without the + 1.
            day = DateInfoUtil.getInfo(createtimedate, efftimedate, Integer.parseInt(carportInfo.getModel()) + 1).size();
            LogUtil.e("day" + DateInfoUtil.getInfo(createtimedate, efftimedate, Integer.parseInt(carportInfo.getModel()) + 1).size());
            json = DateInfoUtil.getDateInfo(createtimedate, efftimedate, Integer.parseInt(carportInfo.getModel()) + 1);
            LogUtil.e("json=" + json);
            payjson = DateInfoUtil.getStartAndEndTimeJson(createtimedate, efftimedate, Integer.parseInt(carportInfo.getModel()));
            LogUtil.e("新的 json=" + payjson);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Model "0", "1" and "2" select the all-days, weekdays-only and weekend-only texts; any
        // other value leaves the view blank.
        if (share_cycl.equals("0")) {
            tv_share_cycle.setText("所用日期可用");
        } else if (share_cycl.equals("1")) {
            tv_share_cycle.setText("仅工作日可用");
        } else if (share_cycl.equals("2")) {
            tv_share_cycle.setText("仅周六,周日可用");
        } else {
            tv_share_cycle.setText("");
        }
        tv_name.setText(name);
        tv_park_name.setText(park_name);
        tv_park_addr.setText(park_addr);
        tv_share_leases.setText(day + "天  (" + share_leases + "截止)");
        tv_plate.setText(plate);
        tv_single_price.setText(share_price_yuan);
        // Multiplies the per-day price by day in fen and converts back to yuan; the result is both
        // displayed and used as the Alipay amount, so with day = 3 the charge is three times the
        // single price.
        totalPriceYuan = MoneyUtil.getYuan(MoneyUtil.getFen(share_price_yuan) * day);
        tv_price.setText(totalPriceYuan + "元");
        tv_share_time.setText(share_time);
        //设置图片
        image_url = carportInfo.getImgUrl();
        ImageOptions imageOptions = new ImageOptions.Builder().build();
        // Binds the owner's avatar from imgUrl on the carport into iv_userphoto, loaded
        // asynchronously by xUtils.
        x.image().bind(iv_userphoto, RequestUtil.baseImgUrl + image_url, imageOptions);
    }

    /**
     * Handles back, the two payment-method rows, pay and the agreement link; the rows only switch
     * pay_type and the check images.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_balance_btn:
                iv_balance_btn.setImageResource(R.mipmap.choose);
                iv_ali_btn.setImageResource(R.mipmap.unchoose);
                pay_type = PAYTYPE_BALANCE;
                break;
            case R.id.rl_ali_btn:
                iv_balance_btn.setImageResource(R.mipmap.unchoose);
                iv_ali_btn.setImageResource(R.mipmap.choose);
                pay_type = PAYTYPE_ALIPAY;
                break;
            case R.id.rl_to_pay:
                //时间和车位数据到达之前没有价格,也不能校验时间
                if (totalPriceYuan == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                    break;
                }
                if (pay_type == PAYTYPE_BALANCE) {
                    //余额支付,弹出余额支付的dialog
                    final View balancePayView = View.inflate(getApplicationContext(), R.layout.balance_pay_dialog_layout, null);
                    final LinearLayout popupLlView = (LinearLayout) balancePayView.findViewById(R.id.ll_popupwindow_balance_payment);
                    ImageView iv_cancelpay = (ImageView) balancePayView.findViewById(R.id.iv_cancelpay);
                    TextView tv_parkname = (TextView) balancePayView.findViewById(R.id.tv_parkname);
                    TextView tv_balance = (TextView) balancePayView.findViewById(R.id.tv_balance);
                    TextView tv_payprice = (TextView) balancePayView.findViewById(R.id.tv_payprice);
                    final TextView tv_to_alipay = (TextView) balancePayView.findViewById(R.id.tv_to_alipay);
                    TextView tv_balance_charge = (TextView) balancePayView.findViewById(R.id.tv_balance_charge);
                    final TextView tv_confirm_payment = (TextView) balancePayView.findViewById(R.id.tv_confirm_payment);

                    tv_parkname.setText(park_name);
                    tv_balance.setText(balance + "元");
                    tv_payprice.setText(totalPriceYuan + "元");

                    // Confirm is offered only when the total fits within the balance; otherwise
                    // the user can recharge or switch to Alipay.
                    if ((Double.parseDouble(totalPriceYuan) <= Double.parseDouble(balance))) {
                        tv_to_alipay.setVisibility(View.GONE);
                        tv_balance_charge.setVisibility(View.GONE);
                        tv_confirm_payment.setVisibility(View.VISIBLE);
                    } else {
                        tv_to_alipay.setVisibility(View.VISIBLE);
                        tv_balance_charge.setVisibility(View.VISIBLE);
                        tv_confirm_payment.setVisibility(View.GONE);
                    }

                    iv_cancelpay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payPopupWindow.dismiss();
                        }
                    });
                    tv_confirm_payment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog == null) {
                                dialog = new AnimalDialog(EnterShareWithDayActivity.this);
                            }
                            dialog.show();
                            // Reads the server clock a second time; message 2 then runs the
                            // same-day and five-minute check before anything is bought.
                            new Thread() {

                                public void run() {
                                    super.run();
                                    try {
                                        URL url = new URL("http://www.taobao.com");
                                        URLConnection uc = url.openConnection();//生成连接对象
                                        uc.connect(); //发出连接
                                        long ld = uc.getDate(); //取得网站日期时间
                                        webSiteDateEnd = new Date(ld); //转换为标准时间对象
                                        webdatehandler.sendEmptyMessage(2);

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }.start();
                            // The popup closes right away while the loading dialog stays up until
                            // a later handler dismisses it.
                            payPopupWindow.dismiss();
                        }
                    });
                    tv_to_alipay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog == null) {
                                dialog = new AnimalDialog(EnterShareWithDayActivity.this);
                            }
                            dialog.show();
                            iv_balance_btn.setImageResource(R.mipmap.unchoose);
                            iv_ali_btn.setImageResource(R.mipmap.choose);
                            // pay_type is switched before the clock check so that orderIdhandler
                            // later takes the Alipay route for this order.
                            pay_type = PAYTYPE_ALIPAY;
                            new Thread() {

                                public void run() {
                                    super.run();
                                    try {
                                        URL url = new URL("http://www.taobao.com");
                                        URLConnection uc = url.openConnection();//生成连接对象
                                        uc.connect(); //发出连接
                                        long ld = uc.getDate(); //取得网站日期时间
                                        webSiteDateEnd = new Date(ld); //转换为标准时间对象
                                        webdatehandler.sendEmptyMessage(2);

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }.start();
                            payPopupWindow.dismiss();
                        }
                    });
                    tv_balance_charge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recharging leaves this screen as it is; the new balance is only read
                            // again when the page loads again.
                            Intent intent = new Intent(EnterShareWithDayActivity.this, ChargeMoneyActivity.class);
                            startActivity(intent);
                            payPopupWindow.dismiss();
                        }
                    });
                    balancePayView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                    popupLlView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
                    // Created once and reused; later presses only replace the content view before
                    // showing it again.
                    if (payPopupWindow == null) {
                        payPopupWindow = new PopupWindow(this);
                        payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        payPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        payPopupWindow.setBackgroundDrawable(null);
                        payPopupWindow.setFocusable(true);
                        payPopupWindow.setOutsideTouchable(true);
                    }
                    payPopupWindow.setContentView(balancePayView);
                    // Shown over the whole activity, anchored to its root view, with full-screen
                    // width and height.
                    payPopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
                    payPopupWindow.update();
                } else {
                    // On the direct Alipay path no loading dialog is shown here, so a failed check
                    // only shows the timeout toast.
                    new Thread() {//跳入支付宝支付时的webdate匹配

                        public void run() {
                            super.run();
                            try {
                                URL url = new URL("http://www.taobao.com");
                                URLConnection uc = url.openConnection();//生成连接对象
                                uc.connect(); //发出连接
                                long ld = uc.getDate(); //取得网站日期时间
                                webSiteDateEnd = new Date(ld); //转换为标准时间对象
                                webdatehandler.sendEmptyMessage(2);

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }.start();
                }
                break;
            case R.id.tv_mivono_share_agreement:
                MivonoDialogHight mivonoDialog = new MivonoDialogHight(this, 319, 408, Gravity.CENTER,
                        R.layout.share_agreement_dialog_layout, R.style.MivonoDialog_theme2);
                mivonoDialog.showDialog(MivonoDialogHight.SHOWMODE_ALPHA, 0);
                View mcustomView = mivonoDialog.getCustomView();
                ImageView iv = (ImageView) mcustomView.findViewById(R.id.iv_cancel);
                // mivonoDialog is referenced from the inner listener, which requires it to be
                // effectively final; it is never reassigned.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mivonoDialog.cancel();
                    }
                });
        }
    }
}
