/*
 * Shows one parked car's unpaid fee and takes payment for it, either from the user's wallet
 * balance or through Alipay. onCreate reads carState from the launching Intent, fills the labels
 * and starts a one-second thread that keeps the elapsed time current. A pay tap first fetches the
 * wallet balance. balanceHandler then opens either a popup that offers both payment methods or,
 * when a coupon covers the whole fee, a dialog that confirms a balance payment. Confirming sets
 * paytype and calls getPrice, whose handler takes the server's price and posts the order to the
 * balance or Alipay endpoint. The Alipay path then runs through getzfborderhandler,
 * AlipayToPayUtils and payhandler, and every step shares state through the fields carState,
 * totalPrice, userCouponModel, paytype, payprice and balance.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.bean.CarState;
import com.mivono.parking.bean.PayPrice;
import com.mivono.parking.bean.UserCouponModel;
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
import com.mivono.parking.view.MivonoDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * All Handlers are field initialisers, so they are built while the activity is constructed on the
 * main thread and bind to its looper. Their handleMessage calls therefore run on the UI thread and
 * may touch views.
 */
public class ParkingPayDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_plate;
    private TextView tv_park_name;
    private TextView tv_park_addr;
    private TextView tv_start_time;
    private TextView tv_park_type;
    private TextView tv_time;
    private TextView tv_price;
    private TextView tv_totalprice;
    private LinearLayout ll_goback;
    private TextView tv_pay;
    /**
     * Balance string returned by ParseUtil.getMoney, set in balanceHandler before the popup opens.
     * showPopupwindowForPay parses it as a double, so it must hold a number by then.
     */
    private String balance;
    /**
     * Built once and reused across pay taps. It is dismissed by a tap on its background, and by
     * yepayhandler once a balance payment reply has been read.
     */
    private PopupWindow paypopupWindow;
    private LinearLayout ll_choose_balancepay;
    private RelativeLayout rl_choose_zfbpay;
    private LinearLayout ll_tips;
    private MivonoDialog mivonoDialog1;
    private MivonoDialog mivonoDialog;
    /**
     * Amount due in yuan after any coupon. initData sets it to the full fee and onActivityResult
     * sets it again when a coupon is picked. Its sign decides which dialog balanceHandler opens.
     */
    private Double totalPrice;
    private RelativeLayout rl_coupons;
    private TextView tv_coupons;
    /**
     * Null until a coupon comes back from CouponActivity. Once set, its id is added to every order
     * request built in getPricehandler.
     */
    private UserCouponModel userCouponModel;
    private AnimalDialog dialog;
    private View myView;
    /**
     * HttpRequestUtil replies arrive with these values in msg.what; the handlers below act only on
     * HANDLER_NETWORK_SUCCESS, except that balanceHandler also dismisses its dialog on
     * HANDLER_NETWORK_ERROR.
     */
    private final int HANDLER_NETWORK_ERROR = 0;
    private final int HANDLER_NETWORK_SUCCESS= 1;
    private String orderId;
    private CarState carState;
    /**
     * Chosen payment route read by getPricehandler: 1 posts to zfbPayOrderUrl, and 2 posts to
     * yePayOrderUrl. Any other value sends no order.
     */
    private int paytype = 1;
    /**
     * Server price record parsed in getPricehandler. Its id becomes the orderId parameter, and its
     * park code is passed to the Alipay call.
     */
    private PayPrice payprice;
    private ParkingPayDetailActivity activity;
    /**
     * Must differ from HANDLER_NETWORK_SUCCESS, because payhandler receives both the Alipay SDK
     * result and the server's reply and tells them apart by msg.what.
     */
    private static final int SDK_PAY_FLAG = 9;
    /**
     * Filled by the first step of payhandler and read by the second. The second step relies on
     * resultStatus still holding the value from the SDK result.
     */
    private String result, resultStatus;
    ArrayList<CarState> list = new ArrayList<>();
    private Thread timeThread;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        myView = inflater.inflate(R.layout.activity_parkingpay_detail_layout, null);
        setContentView(myView);
        initViews();
        getParkingInfo();
        initData();

        // Posts a tick once a second so timeHandler redraws the elapsed parking time on the UI
        // thread; the view can't be touched from this thread. onDestroy interrupts it to end it.
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        // The loop sleeps before each tick, so the first refresh lands a second
                        // after initData has already drawn the time once.
                        Thread.sleep(1000);
                        timeHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends run(), which is how onDestroy stops the
                        // thread.
                        return;
                    }
                }
            }
        });
        timeThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("onActivityResult");
        if (requestCode == 1 && resultCode == 1){
            userCouponModel = (UserCouponModel) data.getSerializableExtra("userCouponModel");
            tv_coupons.setText(MoneyUtil.getYuan(userCouponModel.getAmount()) +"元");
            // Fee minus coupon, in fen. If the fee is 1200 and the coupon 1500, totalPrice is -3
            // and the label shows "0". totalPrice keeps the negative value, so a later pay tap
            // skips the payment popup in balanceHandler.
            int totalFen = carState.getPrice() - Integer.parseInt(userCouponModel.getAmount());
            // Dividing by 100.0 keeps the fraction: 1150 fen gives 11.5 rather than 11.
            totalPrice = totalFen / 100.0;
            if (totalPrice >0){
                tv_totalprice.setText(MoneyUtil.getYuan(totalFen));
            }else{
                tv_totalprice.setText("0");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the back row, the pay button and the coupon row get listeners here. The two payment
     * rows live in the popup and are wired in showPopupwindowForPay.
     */
    private void initViews() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_park_name = (TextView) findViewById(R.id.tv_park_name);
        tv_park_addr = (TextView) findViewById(R.id.tv_park_addr);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_park_type = (TextView) findViewById(R.id.tv_park_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);
        tv_coupons = (TextView) findViewById(R.id.tv_coupons);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        ll_goback.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        rl_coupons.setOnClickListener(this);
    }

    /**
     * The launching Intent must carry a carState extra, because the log calls dereference it
     * straight away.
     */
    private void getParkingInfo(){
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        carState = (CarState) intent.getSerializableExtra("carState");
        LogUtil.e("carState.getCartype():"+carState.getCartype());
        LogUtil.e("carState.getCartype():"+carState.getPlateNum());
        LogUtil.e("carState.getCartype():"+carState.getId());
    }

    /**
     * totalPrice starts as the full fee parsed from MoneyUtil.getYuan's string, so that string
     * must be numeric or parseDouble throws. States "1", "4" and "5" share one label, and any code
     * not listed falls to the default label.
     */
    private void initData(){
        if (carState != null){
            tv_plate.setText(carState.getPlateNum());
            tv_park_name.setText(carState.getParkName());
            totalPrice = Double.parseDouble(MoneyUtil.getYuan(carState.getPrice()));
            tv_park_addr.setText("未知");
            // A switch on a String uses equals, so a null state throws NullPointerException here.
            switch (carState.getState()) {
                case "1":
                    tv_park_type.setText("月租车");
                    break;
                case "2":
                    tv_park_type.setText("免费车");
                    break;
                case "4":
                    tv_park_type.setText("月租车");
                    break;
                case "5":
                    tv_park_type.setText("月租车");
                    break;
                case "3":
                    tv_park_type.setText("临时停车");
                    break;
                case "6":
                    tv_park_type.setText("黑名单车辆");
                    break;
                case "8":
                    tv_park_type.setText("预约车");
                    break;
                case "11":
                    tv_park_type.setText("一人多车");
                    break;
                case "12":
                    tv_park_type.setText("分享停车");
                    break;
                default:
                    tv_park_type.setText("未知类型");
                    break;
            }
            tv_start_time.setText(carState.getInDate());
            LogUtil.e("carState.getSpendtime():"+carState.getSpendtime());
            LogUtil.e("carState.getPrice()"+carState.getPrice());
            // Draws the first value of the elapsed time. After this, timeHandler redraws it every
            // second.
            tv_time.setText(DateInfoUtil.getduration(carState.getInDate()));
            tv_price.setText(MoneyUtil.getYuan(carState.getPrice()) + "元");
            tv_totalprice.setText(MoneyUtil.getYuan(carState.getPrice()) + "元");
        }
    }

    /**
     * Runs on each pay tap. The loading dialog is created once and reused, and the GET reply is
     * handled by balanceHandler, which dismisses the dialog.
     */
    private void getbalance() {
        if (getUserInfo() != null) {
            String userId = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());
            String url = RequestUtil.walletInfoUrl + "get?userId=" + userId;
            LogUtil.d("url===" + url);
            if (dialog == null) {
                dialog = new AnimalDialog(this);
            }
            dialog.show();
            HttpRequestUtil.get(url, balanceHandler);
        } else {
            ToastUtils.showShort("用户尚未登录");
        }
    }

    /**
     * Checks run in a fixed order: state "3" stops with a toast, then a fee of 0 stops with a
     * toast, and only then does totalPrice choose the dialog. Example: a fee of 1200 with a 500
     * coupon gives 7.0, which opens the popup. With a 1500 coupon it gives -3.0, which opens the
     * confirm dialog.
     */
    private Handler balanceHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String res = (String) msg.obj;
                    LogUtil.d("res=:" + res);
                    balance = ParseUtil.getMoney(res);
                    LogUtil.d("balance=:" + balance);
                    if ("3".equals(carState.getState())){
                        LogUtil.e("carState.getState()=:"+carState.getState());
                        ToastUtils.showShort("本次停车已经支付成功,无需重复支付");
                        return;
                    }
                    if (carState.getPrice() == 0){
                        ToastUtils.showShort("本次停车免费");
                        return;
                    }
                   if (totalPrice > 0){
                       // The popup gets the fee held in carState, in the unit MoneyUtil.getYuan
                       // expects, and compares it with the wallet balance.
                       showPopupwindowForPay(carState.getPrice());
                   }else {
                       // When the coupon covers the whole fee, no method is offered. Confirming
                       // goes straight to a balance payment by setting paytype 2.
                       mivonoDialog = new MivonoDialog(ParkingPayDetailActivity.this, R.layout.parkingpaytips_dialog_layout,
                               R.style.MivonoDialog_theme);
                       mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                       TextView tv_enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                       TextView tv_cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
                       tv_enter.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               paytype = 2;
                               getPrice();
                               mivonoDialog.cancel();
                           }
                       });
                       tv_cancel.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               mivonoDialog.cancel();
                           }
                       });
                   }
                    break;
            }
        }
    };
    /**
     * Callers must set paytype first, because getPricehandler reads it when the reply arrives.
     * getUserInfo() must be non-null here, since getUserId() is called on it without a check.
     */
    private void getPrice(){
        String url = RequestUtil.countPriceUrl;
        LogUtil.e("获取计费信息 url:"+url);
        HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("userId", "" + getUserInfo().getUserId()),
                        new OkHttpClientManager.Param("parkCode",carState.getParkCode()),
                        new OkHttpClientManager.Param("plateNum", carState.getPlateNum()),
                },
                getPricehandler);
    }
    /**
     * Reads the "data" object of the reply into PayPrice with Gson and copies its total into
     * carState. It then posts the order for the chosen route. A JSONException is only printed, so
     * no order is sent and the user sees nothing.
     */
    private Handler getPricehandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            String res = (String)msg.obj;
            LogUtil.e("getPricehandler resule:"+res);
            switch (msg.what){
                case HANDLER_NETWORK_SUCCESS:
                    try {
                        JSONObject jsonObject = new JSONObject(res).getJSONObject("data");
                        LogUtil.e("jsonObject1"+jsonObject.toString());
                        Gson gson = new Gson();
                        payprice = gson.fromJson(jsonObject.toString(), PayPrice.class);
                        LogUtil.e("payprice.getCreateTime()"+payprice.getCreateTime());
                        // Overwriting the fee means later checks in balanceHandler use the price
                        // the server just returned, not the one passed in the Intent.
                        carState.setPrice(payprice.getTotalPrice());
                        LogUtil.e("carState.getPrice()"+carState.getPrice());
                        LogUtil.e("payprice.getId():"+payprice.getId());
                        String url = null;
                        if (paytype == 1) {
                            url = RequestUtil.zfbPayOrderUrl;
                            if (userCouponModel != null) {
                                // The coupon id is sent as "id" only when a coupon was picked.
                                // Otherwise the same request goes out without it.
                                HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                                new OkHttpClientManager.Param("orderId", payprice.getId()+""),
                                                new OkHttpClientManager.Param("id", userCouponModel.getId()),
                                                new OkHttpClientManager.Param("userId", "" + getUserInfo().getUserId()),},
                                        getzfborderhandler);
                            } else {
                                HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                                new OkHttpClientManager.Param("orderId", payprice.getId() + ""),
                                                new OkHttpClientManager.Param("userId", "" + getUserInfo().getUserId()),},
                                        getzfborderhandler);
                            }
                        }else if (paytype == 2){
                            LogUtil.e("停巴余额支付");
                            url = RequestUtil.yePayOrderUrl;
                            LogUtil.e("余额支付接口url:"+url);
                            if (userCouponModel != null) {
                                HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                                new OkHttpClientManager.Param("orderId", payprice.getId() + ""),
                                                new OkHttpClientManager.Param("userId", "" + getUserInfo().getUserId()),
                                                new OkHttpClientManager.Param("id", userCouponModel.getId()),},
                                        yepayhandler);
                            } else {
                                HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                                new OkHttpClientManager.Param("orderId", payprice.getId() + ""),
                                                new OkHttpClientManager.Param("userId", "" + getUserInfo().getUserId()),},
                                        yepayhandler);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * A status of "1" shows a toast and finishes the activity. Any other status shows a failure
     * toast and leaves the page open. The popup is dismissed after either outcome, but a reply
     * without "status" throws first and leaves it showing.
     */
    private Handler yepayhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String res = (String) msg.obj;
                    String status = null;
                    LogUtil.e("获取用户余额支付信息 response:"+res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            ToastUtils.showShort("余额支付停车费成功");
                            LogUtil.e("余额支付停车费成功");
                            finish();
                        } else {
                            ToastUtils.showShort("支付失败啦,请稍候再试");
                        }
                        if (paypopupWindow != null) {
                            paypopupWindow.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Ignores msg.what and recomputes the duration from the car's entry time on every tick, so
     * missed ticks cause no drift.
     */
    private Handler timeHandler =  new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            tv_time.setText(DateInfoUtil.getduration(carState.getInDate()));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Interrupting stops the ticking thread, which would otherwise go on posting refreshes
        // that touch tv_time after the activity is gone.
        timeThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                getbalance();
                break;
            case R.id.ll_goback:
                finish();
                break;
            case R.id.rl_coupons:
                Intent intent2 = new Intent(ParkingPayDetailActivity.this, CouponActivity.class);
                // Request code 1 is the one onActivityResult matches to accept the returned
                // coupon.
                intent2.putExtra("type","1");
                startActivityForResult(intent2, 1);
                break;
            case R.id.rl_choose_zfbpay:
                // A new dialog is built on each tap. The Alipay route keeps its own field,
                // mivonoDialog1, apart from the balance route's mivonoDialog.
                mivonoDialog1 = new MivonoDialog(this, R.layout.parkingpaytips_dialog_layout,
                        R.style.MivonoDialog_theme);
                mivonoDialog1.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView tv_enter1 = (TextView) mivonoDialog1.getCustomView().findViewById(R.id.bt_enter);
                TextView tv_cancel1 = (TextView) mivonoDialog1.getCustomView().findViewById(R.id.bt_cancel);
                tv_enter1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 1;
                        getPrice();
                        mivonoDialog1.cancel();
                    }
                });
                tv_cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog1.cancel();
                    }
                });
                break;
            case R.id.ll_choose_balancepay:
                mivonoDialog = new MivonoDialog(this, R.layout.parkingpaytips_dialog_layout,
                        R.style.MivonoDialog_theme);
                mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView tv_enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                TextView tv_cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
                tv_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 2;
                        getPrice();
                        mivonoDialog.cancel();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog.cancel();
                    }
                });
                break;

        }
    }
    /**
     * Inflates a fresh panel on every call and shows it full screen from the bottom of myView.
     * When the fee is larger than the balance, the balance row is greyed and a tip appears, but
     * the row keeps its listener. Example: if getYuan(price) parses to 12.0 and balance is "5.00",
     * then 12 > 5 and the tip is shown.
     */
    private void showPopupwindowForPay(double price) {
        View contentView = View.inflate(getApplicationContext(), R.layout.choose_pay_popupwindow_layout, null);
        LinearLayout ll_choose_pay = (LinearLayout) contentView.findViewById(R.id.ll_popupwindow_choosepay);
        ll_choose_balancepay = (LinearLayout) contentView.findViewById(R.id.ll_choose_balancepay);
        rl_choose_zfbpay = (RelativeLayout) contentView.findViewById(R.id.rl_choose_zfbpay);
        TextView tv_balancepay_tips = (TextView) contentView.findViewById(R.id.tv_balancepay_tips);
        TextView tv_balancepay = (TextView) contentView.findViewById(R.id.tv_balancepay);
        TextView tv_balance = (TextView) contentView.findViewById(R.id.tv_balance);
        ll_choose_balancepay.setOnClickListener(this);
        rl_choose_zfbpay.setOnClickListener(this);
        tv_balance.setText(balance);
        // Both sides are parsed as doubles, so a null or non-numeric balance throws here.
        if (Double.parseDouble(MoneyUtil.getYuan(price)) > Double.parseDouble(balance)) {
            tv_balancepay_tips.setVisibility(View.VISIBLE);
            tv_balancepay_tips.setTextColor(ContextCompat.getColor(this, R.color.text_gray_shallow));
            tv_balancepay.setTextColor(getResources().getColor(R.color.text_gray_shallow));
            tv_balance.setTextColor(getResources().getColor(R.color.text_gray_shallow));
        }
        // A tap on the panel's background dismisses the popup. This is the only tap-to-close
        // handler set here.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypopupWindow.dismiss();
            }
        });
        contentView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        ll_choose_pay.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
        // The window is built once and keeps its size and touch settings. Only its content view is
        // swapped on each show.
        if (paypopupWindow == null) {
            paypopupWindow = new PopupWindow(this);
            paypopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            paypopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // setOutsideTouchable only has effect on a PopupWindow that has a background, hence
            // the empty drawable.
            paypopupWindow.setBackgroundDrawable(new BitmapDrawable());
            paypopupWindow.setFocusable(true);
            paypopupWindow.setOutsideTouchable(true);
        }
        paypopupWindow.setContentView(contentView);
        paypopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        paypopupWindow.update();
    }
    /**
     * Reads the pay id and amount from the reply's "data" object and starts Alipay with payhandler
     * as the callback target. The local totalPrice is only a display string and leaves the field
     * unchanged.
     */
    private Handler getzfborderhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    //支付宝支付
                    String response = msg.obj.toString();
                    LogUtil.e("response:" + response);
                    JSONObject json = null;
                    String orderId1 = null;
                    String totalPrice = null;
                    try {
                        json = new JSONObject(response);
                        orderId1 = json.getJSONObject("data").getString("payId");
                        totalPrice = MoneyUtil.getYuan(json.getJSONObject("data").getString("amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("orderId =" + orderId1);
                    activity = ParkingPayDetailActivity.this;
                    // A failed parse leaves orderId1 null, so the SDK is not called and a toast is
                    // shown instead.
                    if (orderId1 != null) {
                        AlipayToPayUtils.pay(activity, orderId1, totalPrice, payprice.getParkCode(), "购买" + payprice.getParkCode() + "车位", payhandler);
                    } else {
                        ToastUtils.showShort("无法获取支付宝支付订单号");
                    }
                    break;
            }
        }
    };

    /**
     * Works in two steps. The SDK result (SDK_PAY_FLAG) is sent to the server, and the server's
     * reply comes back here as HANDLER_NETWORK_SUCCESS.
     */
    private Handler payhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Alipay SDK result: forward status and result to the server
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    resultStatus = payResult.getResultStatus();
                    result = payResult.getResult();
                    // The server's reply is posted back to this same handler and arrives as
                    // HANDLER_NETWORK_SUCCESS.
                    String url = RequestUtil.baseURL + "/payOrderLog/payReturn";
                    LogUtil.e("resultStatus:" + resultStatus);
                    LogUtil.e("result:" + result);
                    HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                                    new OkHttpClientManager.Param("resultStatus", resultStatus),
                                    new OkHttpClientManager.Param("result", result),},
                            payhandler);
                    break;
                }
                case HANDLER_NETWORK_SUCCESS:{
                    // The outcome depends only on the resultStatus saved in the first step, not on
                    // the server's reply body. "9000" finishes the activity, "8000" leaves it open
                    // with a toast, and anything else shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showShort("支付结果确认中");

                    } else {
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
