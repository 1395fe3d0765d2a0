/*
 * Runs the checkout screen for taking a shared parking space by the hour. On creation it reads the
 * current time from the Date header of an HTTP response. Then, on the UI thread, it loads the
 * wallet balance, fills the screen from the carport JSON passed in the intent, and posts a buy
 * request whose reply supplies the order id and total price. When the user pays, a second time
 * reading must fall on the same date and within 300000 ms of the first; only then is the carport's
 * state rechecked and, if it is "0", the order paid from the balance or through Alipay. The
 * handlers pass state to one another through fields (orderId, totalPriceYuan, balance, pay_type
 * and the two dates), so each step depends on the earlier reply having arrived.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements OnClickListener itself, so one onClick switch serves the back, pay-method, pay and
 * agreement views.
 */
public class EnterShareWithHourActivity extends BaseActivity implements View.OnClickListener {
    private RoundImageView iv_userphoto;
    private ImageView iv_image;
    private TextView tv_name;
    private TextView tv_park_name;
    private TextView tv_park_addr;
    private TextView tv_parksysaddr;
    private TextView tv_opentime;
    private TextView tv_efftime;
    private TextView tv_plate;
    private TextView tv_price;
    private TextView tv_single_price;
    private String name;
    private String park_name;
    private String park_addr;
    private String open_time;
    private String efftime;
    private String parksysaddr;
    private String share_price_yuan;
    private String share_price_fen;
    private String image_url;
    private String plate;
    private String detail;
    /**
     * Built in setData from the detail extra and null until then; used afterwards for the
     * carport-state request, the buy request and the Alipay subject.
     */
    private CarportInfo carportInfo;
    private int day;
    private AnimalDialog dialog;
    private PopupWindow payPopupWindow;
    /**
     * First time reading, taken in onCreate; setData formats it and case 2 of webdatehandler
     * compares it with webSiteDateEnd.
     */
    private Date webSiteDate;
    /**
     * Second time reading, taken each time the user starts a payment; it is compared with
     * webSiteDate in the case-2 branch.
     */
    private Date webSiteDateEnd;

    private String payjson;
    private String json;

    /**
     * Chooses the pay path in CarPorthandler. It starts as PAYTYPE_BALANCE and is changed by the
     * two selector rows and by the popup's Alipay link.
     */
    private int pay_type;
    private RelativeLayout rl_ali_btn;
    private RelativeLayout rl_balance_btn;
    private ImageView iv_balance_btn;
    private ImageView iv_ali_btn;
    private final int PAYTYPE_ALIPAY = 1;
    private final int PAYTYPE_BALANCE = 0;
    private Bitmap bitmap;
    private String imgUrl = null;
    private View myView;
    private String share_date;
    /**
     * Set from the buy reply's data.id and sent with both the balance and the Alipay pay requests.
     */
    private String orderId;
    /**
     * Holds "-1" until the wallet query succeeds. With that value the popup test price <= -1 fails
     * for any non-negative price, so it offers Alipay or a top-up instead of confirming.
     */
    private String balance = "-1";
    private String totalPrice;
    /**
     * Null until the buy reply arrives; the pay button checks it before doing anything else.
     */
    private String totalPriceYuan;
    /**
     * payhandler receives both the Alipay result (this what) and the payReturn reply. Both are
     * case labels of one switch, so this value differs from
     * HttpRequestUtil.HANDLER_NETWORK_SUCCESS.
     */
    private static final int SDK_PAY_FLAG = 9;
    /**
     * Kept from the Alipay result so that the later payReturn reply can be judged against it.
     */
    private String resultStatus;
    private String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in myView because the balance popup is anchored to this root with showAtLocation.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_withhourentershare_layout, null);
        setContentView(myView);
        pay_type = PAYTYPE_BALANCE;
        initViews();

        // The reference time comes from the Date header of an HTTP response, not the device clock,
        // so changing the phone's time does not affect the 5-minute check. If the connection
        // throws, no message is posted, so the balance query, getExtra and the order request never
        // run; the user is told the network failed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.taobao.com");
                    URLConnection conn = url.openConnection();
                    conn.connect();

                    // getDate returns the Date header in milliseconds, or 0 if the response has no
                    // such header, which would make webSiteDate the 1970 epoch.
                    long ld = conn.getDate();
                    webSiteDate = new Date(ld);
                    // Hands control back to the UI thread; balance loading, screen data and the
                    // buy request all wait for this message.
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
     * Created on the UI thread, so both branches run there and may touch views. Case 1 follows the
     * reading taken in onCreate; case 2 follows each reading taken when the user pays.
     */
    private Handler webdatehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // dialog is created in initViews before this handler can receive a message, so it is
            // non-null here.
            dialog.dismiss();
            switch (msg.what) {
                // 获取当前的系统时间
                case 1:
                    // Without a user the flow stops here: no balance, no screen data and no order,
                    // so the pay button keeps asking the user to wait.
                    if (getUserInfo() != null) {
                        String userId = getUserInfo() == null ? "" : getUserInfo().getUserId() + "";
                        String remainingSumUrl = RequestUtil.walletInfoUrl + "get?userId=" + userId;
                        LogUtil.d("url===" + remainingSumUrl);
                        // The balance reply and the buy reply from getExtra may arrive in either
                        // order; balance is read only when the pay button opens the popup.
                        HttpRequestUtil.get(remainingSumUrl, remainsumhandler);
                        getExtra();
                    } else
                        ToastUtils.showShort("用户登录无法获取,请重新登录");
                    break;

                //5分钟后再次获取网站当前系统的时间,需要在这块判断是否还在刚才的日期用以保证第5分钟后服务器的运行时间超过刚才的一天时的处理
                case 2:
                    // Example: readings at 10:00:00 and 10:04:59 on the same date are 299000 ms
                    // apart, under 300000, so the carport is rechecked. Readings at 23:58 and
                    // 00:01 the next day are only 180000 ms apart but fail the date test.
                    Boolean sameDate = DateInfoUtil.isSameDate(webSiteDate, webSiteDateEnd);
                    // True when fewer than 300000 ms (5 minutes) lie between the two readings; a
                    // second reading earlier than the first also gives true.
                    Boolean isbiggerthanoneday = (webSiteDateEnd.getTime() - webSiteDate.getTime()) < 300000;

                    if (sameDate) {
                        if (isbiggerthanoneday) {
                            // Rechecks the space just before paying, because it may have been
                            // taken while the page was open.
                            String CarportUrl = RequestUtil.carportInfoUrl + "get?id=" + carportInfo.getId();
                            LogUtil.e("查询车位的状态url2:" + CarportUrl);
                            HttpRequestUtil.get(CarportUrl, CarPorthandler);
                        } else {
                            ToastUtils.showShort("页面停留超时,请重新进入");
                        }
                    } else {
                        ToastUtils.showShort("页面停留超时,请重新进入");
                    }

                    break;
            }
        }
    };


    /**
     * Only a successful reply updates balance; otherwise it keeps its previous value, "-1" at
     * first.
     */
    private Handler remainsumhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String res = (String) msg.obj;
                LogUtil.d("res=:" + res);
                // Stored as a string and later read with Double.parseDouble in the popup, so
                // ParseUtil.getMoney must yield a decimal number string.
                balance = ParseUtil.getMoney(res);
                LogUtil.d("balance=:" + balance);
            }

        }
    };

    /**
     * Handles the carport-state reply. State "0" lets payment go ahead; any other state reports
     * the space as already shared. A network failure only closes the progress dialog.
     */
    private Handler CarPorthandler = new Handler() {
        public String response;

        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                response = (String) msg.obj;
                LogUtil.e("崩溃前的返回数据:" + response);
                String state = ParseUtil.getState(response);
                if ("0".equals(state)) {
                    // The pay_type chosen when the user pressed pay decides the endpoint. Both
                    // requests send the orderId from the buy reply and the user id.
                    if (pay_type == PAYTYPE_ALIPAY) {
                        String url = RequestUtil.zfbPayOrderUrl;
                        // The Alipay order reply goes to TradeNohandler, which starts the Alipay
                        // SDK.
                        HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("orderId", orderId),
                                new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")}, TradeNohandler);
                    } else if (pay_type == PAYTYPE_BALANCE) {
                        String url = RequestUtil.yePayOrderUrl;
                        LogUtil.e("url:" + url);
                        LogUtil.e("orderId:" + orderId);
                        LogUtil.e("userId:" + getUserInfo().getUserId());
                        HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("orderId", orderId),
                                new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")}, yepayhandler);
                    }
                } else {
                    ToastUtils.showShort("该车位已被分享");
                }
            }

        }
    };

    /**
     * Handles the buy reply. On status "1" it stores the order id and total, which unblocks the
     * pay button. On any other status or a network error, totalPriceYuan stays null and the pay
     * button keeps asking the user to wait.
     */
    private Handler orderIdhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            switch (msg.what) {
                case HttpRequestUtil.HANDLER_NETWORK_ERROR:
                    LogUtil.e("即将跳入支付宝的步骤失败了");
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    String response = (String) msg.obj;
                    LogUtil.e("获取订单标示 response" + response);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = json.getJSONObject("data");
                            orderId = data.getString("id");
                            totalPrice = data.getString("totalPrice");
                            // The same yuan string fills both price views, is compared to the
                            // balance in the popup and is passed as the Alipay amount.
                            totalPriceYuan = MoneyUtil.getYuan(totalPrice);
                            tv_price.setText(totalPriceYuan + "元");
                            tv_single_price.setText(totalPriceYuan + "元");
                            LogUtil.e("orderId=" + orderId);
                        } else {
                            ToastUtils.showShort("获取支付订单号失败");
                        }
                    } catch (JSONException e) {
                        // Parsing stops at the first missing field or bad JSON; fields assigned
                        // before that point keep their new values.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Handles the balance-payment reply. Status "1" opens MainActivity with type 1, the same extra
     * the Alipay success path sends; any other status shows a failure toast.
     */
    private Handler yepayhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = (String) msg.obj;
                LogUtil.e("余额支付信息 response:" + response);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        ToastUtils.showShort("余额支付成功");
                        Intent intent = new Intent(EnterShareWithHourActivity.this, MainActivity.class);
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
     * Takes data.payId from the Alipay order reply as the trade number and starts the Alipay SDK
     * with totalPriceYuan from the buy reply and the carport title. The SDK's result comes back to
     * payhandler.
     */
    private Handler TradeNohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = msg.obj.toString();
                LogUtil.e("response=" + response);
                String status;
                try {
                    JSONObject json = new JSONObject(response);
                    status = json.getString("status");
                    LogUtil.e("status=" + status);
                    if (status.equals("1")) {
                        String OutTradeNo = null;
                        try {
                            JSONObject json1 = new JSONObject(response);
                            OutTradeNo = json1.getJSONObject("data").getString("payId");
                            String amount = MoneyUtil.getYuan(json1.getJSONObject("data").getString("amount"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("OutTradeNo =" + OutTradeNo);
                        AlipayToPayUtils.pay(EnterShareWithHourActivity.this, OutTradeNo, totalPriceYuan, carportInfo.getTitle(), "购买" + carportInfo.getTitle(), payhandler);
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
     * Works in two stages. The SDK_PAY_FLAG message carries the raw Alipay result, which is stored
     * and posted to payReturn with this same handler as callback. The network-success message then
     * decides the outcome from the stored resultStatus, not from the server's reply body.
     */
    private Handler payhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    // PayResult splits the SDK's result string into the status and result values
                    // forwarded below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 同步返回需要验证的信息
                    final String resultInfo = payResult.getResult();
                    resultStatus = payResult.getResultStatus();
                    result = payResult.getResult();
                    final String url = RequestUtil.baseURL + "/payOrderLog/payReturn";
                    LogUtil.e("resultStatus:" + EnterShareWithHourActivity.this.resultStatus);
                    LogUtil.e("result:" + result);
                    HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("resultStatus", EnterShareWithHourActivity.this.resultStatus),
                            new OkHttpClientManager.Param("result", result)}, payhandler);
                }
                break;
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS:
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        Intent intent = new Intent(EnterShareWithHourActivity.this, MainActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showShort("支付结果确认中");
                    } else {
                        // Any other status, and any failed payReturn request, which reaches the
                        // default branch, produces no navigation.
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the plate, using an empty string if it is absent, and the carport JSON. Without the
     * detail extra setData never runs, so no buy request is sent and the pay button stays blocked.
     */
    private void getExtra() {
        LogUtil.e("getExtra");
        if (getIntent().getStringExtra("plate") != null) {
            plate = getIntent().getStringExtra("plate");
        } else {
            plate = "";
        }
        if (getIntent().getStringExtra("detail") != null) {
            detail = getIntent().getStringExtra("detail");
            setData(detail);
            LogUtil.d("detail" + detail);
        }

    }

    /**
     * Binds the views, routes clicks to onClick, marks balance as the default pay method and
     * creates the progress dialog that the handlers dismiss.
     */
    private void initViews() {
        iv_userphoto = (RoundImageView) findViewById(R.id.iv_userphoto);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_park_name = (TextView) findViewById(R.id.tv_park_name);
        tv_park_addr = (TextView) findViewById(R.id.tv_parka_ddr);
        tv_parksysaddr = (TextView) findViewById(R.id.tv_parksysaddr);
        tv_opentime = (TextView) findViewById(R.id.tv_opentime);
        tv_efftime = (TextView) findViewById(R.id.tv_efftime);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_single_price = (TextView) findViewById(R.id.tv_single_price);
        iv_balance_btn = (ImageView) findViewById(R.id.iv_balance_btn);
        iv_ali_btn = (ImageView) findViewById(R.id.iv_ali_btn);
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
        if (dialog == null) {
            dialog = new AnimalDialog(this);
        }
    }

    /**
     * Parses the carport JSON with Gson, shows its fields and image, then posts the buy request.
     * It needs webSiteDate and getUserInfo() to be non-null, which the case-1 branch of
     * webdatehandler ensures before it calls getExtra.
     */
    private void setData(String data) {
        LogUtil.d("data :" + data);
        carportInfo = new Gson().fromJson(data, CarportInfo.class);
        name = carportInfo.getUserName();
        park_name = carportInfo.getTitle();
        park_addr = carportInfo.getAddr();
        open_time = carportInfo.getOpenTime();
        efftime = carportInfo.getEffTime();
        parksysaddr = carportInfo.getParkSysAddr();

        LogUtil.e("efftime:" + efftime);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        LogUtil.e("data1" + webSiteDate.toString());
        String str = formatter.format(webSiteDate);
        LogUtil.e("str" + str);
        image_url = carportInfo.getImgUrl();
        LogUtil.e("image_url:" + image_url);
        ImageOptions imageOptions = new ImageOptions.Builder().build();
        // xUtils loads the image asynchronously from RequestUtil.baseImgUrl joined with the
        // carport's image path.
        x.image().bind(iv_userphoto, RequestUtil.baseImgUrl + image_url, imageOptions);
        tv_name.setText(name);
        tv_park_name.setText(park_name);
        tv_park_addr.setText(park_addr);
        tv_parksysaddr.setText(parksysaddr);
        tv_opentime.setText(open_time);
        tv_efftime.setText(efftime);
        tv_plate.setText(plate);

        String buyUrl = RequestUtil.carportInfoUrl + "buy";
        OkHttpClientManager.Param param1 = new OkHttpClientManager.Param("carportId", carportInfo.getId() + "");
        OkHttpClientManager.Param param2 = new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "");
        OkHttpClientManager.Param param3 = new OkHttpClientManager.Param("plateNum", plate);
        OkHttpClientManager.Param param4 = new OkHttpClientManager.Param("publishType", "1");
        LogUtil.e("" + carportInfo.getId() + getUserInfo().getUserId() + plate);
        LogUtil.e("buyUrl:" + buyUrl);
        // Sends the user's token with the request; the reply goes to orderIdhandler, which
        // supplies orderId and totalPriceYuan.
        HttpRequestUtil.post(buyUrl, getUserInfo().getToken(), new OkHttpClientManager.Param[]{param1, param2, param3, param4}, orderIdhandler);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            // The two selector rows only swap the marker images and pay_type; nothing is requested
            // until the pay row is pressed.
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
                // Until the buy reply has given the order's total there is nothing to pay, and
                // until the first time reading has arrived the time check cannot run.
                if (totalPriceYuan == null) {
                    ToastUtils.showShort("数据请求中,请稍候!");
                    break;
                }
                //支付宝支付直接校验时间后去支付,余额支付先弹出确认窗口
                if (pay_type != PAYTYPE_BALANCE) {
                    // Alipay path: takes the second time reading off the UI thread and posts case
                    // 2, which rechecks the carport and then places the Alipay order.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                URL url = new URL("http://www.taobao.com");
                                URLConnection conn = url.openConnection();
                                conn.connect();
                                long ld = conn.getDate();
                                webSiteDateEnd = new Date(ld);
                                webdatehandler.sendEmptyMessage(2);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    // Balance path: a new popup view is built on each press, so the shown balance
                    // and price are current at that moment.
                    View view = View.inflate(getApplicationContext(), R.layout.balance_pay_dialog_layout, null);
                    LinearLayout ll_popupwindow_balance_payment = (LinearLayout) view.findViewById(R.id.ll_popupwindow_balance_payment);
                    ImageView iv_cancelpay = (ImageView) view.findViewById(R.id.iv_cancelpay);
                    TextView tv_parkname = (TextView) view.findViewById(R.id.tv_parkname);
                    TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
                    TextView tv_payprice = (TextView) view.findViewById(R.id.tv_payprice);
                    TextView tv_to_alipay = (TextView) view.findViewById(R.id.tv_to_alipay);
                    TextView tv_balance_charge = (TextView) view.findViewById(R.id.tv_balance_charge);
                    TextView tv_confirm_payment = (TextView) view.findViewById(R.id.tv_confirm_payment);

                    tv_parkname.setText(park_name);
                    tv_balance.setText(balance + "元");
                    tv_payprice.setText(totalPriceYuan + "元");
                    // Example: price "12.50" with balance "20.00" shows only the confirm button.
                    // Balance "8.00", or "-1" before the wallet reply, hides confirm and shows the
                    // Alipay and top-up options. Both strings must parse as numbers.
                    if (Double.parseDouble(totalPriceYuan) <= Double.parseDouble(balance)) {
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

                    //余额支付
                    tv_confirm_payment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog == null) {
                                dialog = new AnimalDialog(EnterShareWithHourActivity.this);
                            }
                            // Shown here and dismissed by webdatehandler when the time reading
                            // arrives. If the reading throws, no message is posted and the dialog
                            // stays shown.
                            dialog.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        URL url = new URL("http://www.taobao.com");
                                        URLConnection conn = url.openConnection();
                                        conn.connect();
                                        long ld = conn.getDate();
                                        webSiteDateEnd = new Date(ld);
                                        webdatehandler.sendEmptyMessage(2);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            // The popup closes at once; the rest of the payment continues through
                            // webdatehandler and CarPorthandler.
                            payPopupWindow.dismiss();
                        }
                    });
                    //支付宝支付
                    tv_to_alipay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog == null) {
                                dialog = new AnimalDialog(EnterShareWithHourActivity.this);
                            }
                            dialog.show();
                            iv_balance_btn.setImageResource(R.mipmap.unchoose);
                            iv_ali_btn.setImageResource(R.mipmap.choose);
                            // Switches to Alipay before the time check so that CarPorthandler
                            // takes the Alipay branch.
                            pay_type = PAYTYPE_ALIPAY;

                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        URL url = new URL("http://www.taobao.com");
                                        URLConnection conn = url.openConnection();
                                        conn.connect();
                                        long ld = conn.getDate();
                                        webSiteDateEnd = new Date(ld);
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
                    //余额不足，去充值
                    tv_balance_charge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Top-up leaves this screen. balance is fetched only in the case-1
                            // branch after onCreate, so a later popup on this instance still shows
                            // the earlier value.
                            Intent intent = new Intent(EnterShareWithHourActivity.this, ChargeMoneyActivity.class);
                            startActivity(intent);
                            payPopupWindow.dismiss();
                        }
                    });
                    view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                    ll_popupwindow_balance_payment.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.push_bottom_in));

                    // Created once and reused; each press only replaces its content view. The
                    // window is full-screen, focusable and accepts outside touches.
                    if (payPopupWindow == null) {
                        payPopupWindow = new PopupWindow(this);
                        payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        payPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        payPopupWindow.setBackgroundDrawable(null);
                        payPopupWindow.setFocusable(true);
                        payPopupWindow.setOutsideTouchable(true);
                    }
                    payPopupWindow.setContentView(view);
                    // Anchored to myView, the root inflated in onCreate, at the bottom of the
                    // screen.
                    payPopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
                    payPopupWindow.update();
                }
                break;
            case R.id.tv_mivono_share_agreement:
                // Shows the agreement in a custom dialog. Its close icon is looked up in the
                // custom view after showDialog, and pressing it cancels the dialog.
                MivonoDialogHight mivonoDialog = new MivonoDialogHight(EnterShareWithHourActivity.this, 319, 408, Gravity.CENTER, R.layout.share_agreement_dialog_layout,
                        R.style.MivonoDialog_theme2);
                mivonoDialog.showDialog(MivonoDialogHight.SHOWMODE_ALPHA, 0);
                ImageView iv_cancel = (ImageView) mivonoDialog.getCustomView().findViewById(R.id.iv_cancel);
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog.cancel();
                    }
                });
                break;
        }
    }


}
