/*
 * Lists the logged-in user's parking records that still await payment and pays one of them by
 * wallet balance or Alipay. Each resume empties the list and starts a chain: the wallet balance is
 * fetched, its handler then requests the user's bound plates, and the plate handler fills
 * carStateList, which the adapter displays. Tapping a row remembers that record in carState and
 * opens its detail screen. Paying goes from the confirm dialog to getPrice, then to an order
 * request picked by paytype; the Alipay path ends in payhandler, which reports the SDK result to
 * the server before telling the user.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivono.parking.R;
import com.mivono.parking.adapter.ParkingPayAdapter;
import com.mivono.parking.bean.CarState;
import com.mivono.parking.bean.CarStateModel;
import com.mivono.parking.bean.ChePai;
import com.mivono.parking.bean.PayPrice;
import com.mivono.parking.utils.AlipayToPayUtils;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.PayResult;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.ToastUtils;
import com.mivono.parking.view.MivonoDialog;
import com.mivono.parking.view.pullableview.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * @description 停车缴费列表--停车账单列表
 */

public class ParkingPayListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_choose_balancepay;
    private RelativeLayout rl_choose_zfbpay;
    private LinearLayout ll_goback;
    private LinearLayout ll_content;
    private PullToRefreshLayout ptrl;
    private ListView lv_carpay;

    /**
     * Wraps carStateList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private ParkingPayAdapter adapter;
    /**
     * Record the payment buttons charge; set by a row tap, so a row must be tapped before either
     * payment confirm runs getPrice.
     */
    private CarState carState;
    private LinearLayout ll_tips;
    /**
     * Built once in showPopupwindowForPay and reused; yepayhandler dismisses it after a balance
     * payment.
     */
    private PopupWindow paypopupWindow;
    /**
     * Compared with msg.what from HttpRequestUtil replies: 0 is a failed request, 1 a received
     * response.
     */
    private final int HANDLER_NETWORK_ERROR = 0;
    private final int HANDLER_NETWORK_SUCCESS = 1;
    private PayPrice payprice;
    /**
     * Read by getPricehandler to pick the order endpoint; it must be set before getPrice is
     * called.
     */
    private int paytype = 1;//1:zfb,2:balance
    private int payType = 0;
    private ParkingPayListActivity activity;
    /**
     * msg.what that payhandler treats as the raw result coming back from the Alipay SDK call.
     */
    private static final int SDK_PAY_FLAG = 9;
    /**
     * Kept between payhandler's two stages, because the second stage receives only the server's
     * reply.
     */
    private String resultStatus, result;
    private String plateNum = "";
    /**
     * Filled by getUserPlateInfo and sent by getPrice, so a price request depends on the plate
     * list having loaded first.
     */
    private String userId = "";
    private ArrayList<CarState> carStateList = new ArrayList<CarState>();
    private ArrayList<CarStateModel> modelList = new ArrayList<CarStateModel>();
    /**
     * Collects the kept records from every plate in one response; cleared at the start of each
     * response.
     */
    ArrayList<CarState> list = new ArrayList<CarState>();
    private ArrayList<ChePai> platList;
    /**
     * Created lazily, shown by getbalance and dismissed by the plate-list handler, so it stays
     * open across both requests.
     */
    private AnimalDialog dialog;
    private int platType = 0;
    /**
     * Balance as a decimal string from ParseUtil.getMoney; showPopupwindowForPay parses it with
     * Double.parseDouble.
     */
    private String balance;
    /**
     * Incremented by every getPrice call.
     */
    private int priceType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkingpay_layout);

        initViews();
        // The row position indexes carStateList directly because the adapter is backed by that
        // same list.
        lv_carpay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarState carState = carStateList.get(position);
                ParkingPayListActivity.this.carState = carState;
                Intent in = new Intent(ParkingPayListActivity.this, ParkingPayDetailActivity.class);
                in.putExtra("carState", carState);
                startActivity(in);
            }
        });

    }

    @Override
    protected void onResume() {
        // Emptying the list and notifying before the refetch keeps rows from an earlier load off
        // screen while the requests run.
        carStateList.clear();
        adapter.notifyDataSetChanged();
        getbalance();
        super.onResume();
    }

    /**
     * Starts the load chain: the reply goes to remainsumhandler, which then requests the plate
     * list.
     */
    private void getbalance() {
        if (getUserInfo() != null) {
            // Inside this branch getUserInfo() is already non-null, so the id always comes from
            // getUserId().
            String userIdText = getUserInfo() == null ? "" : getUserInfo().getUserId() + "";
            String url = RequestUtil.walletInfoUrl + "get?userId=" + userIdText;
            LogUtil.d("url===" + url);
            if (dialog == null) {
                dialog = new AnimalDialog(this);
            }
            dialog.show();
            // The Handlers are created on the UI thread during construction, so their callbacks
            // run there and may touch views.
            HttpRequestUtil.get(url, remainsumhandler);
        } else {
            ToastUtils.showShort("用户尚未登录");
        }
    }

    private Handler remainsumhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    // 请求失败时同错误回复一样余额为"0.00",仍然获取车牌列表,由其回调关闭对话框
                case HANDLER_NETWORK_SUCCESS:
                    String res = (String) msg.obj;
                    LogUtil.d("res=:" + res);
                    balance = ParseUtil.getMoney(res);
                    LogUtil.d("balance=:" + balance);
                    // The plate list is requested only after the balance reply arrives, so the
                    // balance is set before any popup can read it.
                    getUserPlateInfo();
                    break;
            }
        }
    };

    /**
     * 获取用户绑定的车牌号信息
     */
    private void getUserPlateInfo() {
        // Without a logged-in user, this opens the password login screen with type "1" and closes
        // this screen.
        if (getUserInfo() != null) {
            userId = getUserInfo().getUserId() + "";
            // Requests the plates bound to this user, with isFree=1 added to the query.
            String url = RequestUtil.userplateinfo + "?userId=" + userId + "&isFree=1";
            LogUtil.e("uuserIdrl:" + url);
            HttpRequestUtil.get(url, getUserPlateInfohandler);
        } else {
            Intent intent = new Intent(ParkingPayListActivity.this, PwdLoginActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
            finish();
        }
    }

    private Handler getUserPlateInfohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    // On failure the list is emptied and the no-data tip is shown.
                    dialog.dismiss();
                    carStateList.clear();
                    adapter.notifyDataSetChanged();
                    ll_tips.setVisibility(View.VISIBLE);
                    LogUtil.e("getUserPlateInfohandler response ERROR");
                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String response = (String) msg.obj;
                    LogUtil.e("getUserPlateInfohandler response" + response);
                    Gson gson = new Gson();
                    JSONObject jsonObj;
                    // Both lists are cleared per response, so repeated refreshes do not duplicate
                    // rows.
                    carStateList.clear();
                    list.clear();
                    try {
                        jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        LogUtil.e("status" + status);

                        // For any other status nothing is added, so the empty list makes the
                        // no-data tip appear below.
                        if (status.equals("1")) {//status为1时成功

                            JSONObject jsonObject1 = jsonObj.getJSONObject("data");
                            // The records sit two levels deep, under data.data of the reply.
                            JSONArray jsonArray = jsonObject1.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is kept as raw text too; the contains checks below
                                // test key names against that text.
                                String jsonObject = jsonArray.get(i).toString();
                                JSONObject object = new JSONObject(jsonObject);

                                //遍历carStateModels列表
                                CarStateModel carStateModel = new CarStateModel();
                                if (jsonObject.contains("carStateModels")) {
                                    JSONArray carstatemodels = object.getJSONArray("carStateModels");
                                    for (int j = 0; j < carstatemodels.length(); j++) {
                                        CarState carState = gson.fromJson(carstatemodels.get(j).toString(), CarState.class);
                                        // 只保留状态为1和3的记录
                                        if (carState.getState().equals("1")) {
                                            list.add(carState);
                                            carStateList.add(carState);
                                        } else if (carState.getState().equals("2")) {
                                        } else if (carState.getState().equals("3")) {
                                            list.add(carState);
                                            carStateList.add(carState);
                                        } else if (carState.getState().equals("5")) {
                                        }
                                    }
                                    // Every model gets the same list object, which holds the kept
                                    // records of all plates parsed so far in this response.
                                    carStateModel.setCarStateModels(list);
                                }
                                //遍历json的其他属性
                                if (jsonObject.contains("createTime")) {
                                    carStateModel.setCreateTime(object.getString("createTime"));
                                }
                                if (jsonObject.contains("id")) {
                                    carStateModel.setId(object.getInt("id"));
                                }
                                if (jsonObject.contains("plateNum")) {
                                    carStateModel.setPlateNum(object.getString("plateNum"));
                                }
                                if (jsonObject.contains("userId")) {
                                    carStateModel.setUserId(object.getInt("userId"));
                                }
                                if (jsonObject.contains("userName")) {
                                    carStateModel.setUserName(object.getString("userName"));
                                }
                                //载入实体carStateModel列表
                                modelList.add(carStateModel);

                            }
                        }

                    } catch (JSONException e) {
                        // A parse error stops the loop, but records added before it stay in
                        // carStateList and are still shown.
                        e.printStackTrace();
                    }
                    LogUtil.e("更新UI!");
                    adapter.notifyDataSetChanged();

                    // 判断是否有数据
                    if (carStateList.size() == 0) {

                        ll_tips.setVisibility(View.VISIBLE);
                    } else {

                        ll_tips.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Posts userId, parkCode and plateNum to the price endpoint; the reply goes to
     * getPricehandler, which continues the payment chosen by paytype.
     */
    private void getPrice(CarState carState) {
        String url = RequestUtil.countPriceUrl;
        LogUtil.e("获取计费信息 url:" + url);
        HttpRequestUtil.post(url, new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("userId", userId),
                        new OkHttpClientManager.Param("parkCode", carState.getParkCode()),
                        new OkHttpClientManager.Param("plateNum", carState.getPlateNum())},
                getPricehandler);
        priceType++;
    }

    /**
     * Acts only on a received response; failed requests are just logged, and the payment stops
     * there.
     */
    private Handler getPricehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObj;
            String result = (String) msg.obj;
            LogUtil.e("getPricehandler resule:" + result);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    try {
                        jsonObj = new JSONObject(result);
                        JSONObject jsonObject = jsonObj.getJSONObject("data");
                        LogUtil.e("jsonObject1" + jsonObject.toString());

                        Gson gson = new Gson();
                        // Kept in a field because getzfborderhandler later reads its total price
                        // and park code for the Alipay call.
                        payprice = gson.fromJson(jsonObject.toString(), PayPrice.class);
                        LogUtil.e("payprice.getCreateTime()" + payprice.getCreateTime());
                        // paytype 1 requests an Alipay order for the priced order id; paytype 2
                        // pays that id from the wallet balance.
                        if (paytype == 1) {
                            //获取订单号
                            HttpRequestUtil.post(RequestUtil.zfbPayOrderUrl,
                                    new OkHttpClientManager.Param[]{
                                            new OkHttpClientManager.Param("orderId", payprice.getId() + ""),
                                            new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")},
                                    getzfborderhandler);
                        } else if (paytype == 2) {
                            LogUtil.e("停车余额支付");
                            HttpRequestUtil.post(RequestUtil.yePayOrderUrl,
                                    new OkHttpClientManager.Param[]{
                                            new OkHttpClientManager.Param("orderId", payprice.getId() + ""),
                                            new OkHttpClientManager.Param("userId", getUserInfo().getUserId() + "")},
                                    yepayhandler);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Handles the balance payment reply: status "1" closes this screen, any other status shows a
     * failure toast.
     */
    private Handler yepayhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String result = (String) msg.obj;
                    LogUtil.e("获取用户余额支付信息 response:" + result);
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        if (status.equals("1")) {//status为1时成功
                            ToastUtils.showShort("余额支付停车费成功");
                            LogUtil.e("余额支付停车费成功");
                            ParkingPayListActivity.this.finish();
                        } else {
                            ToastUtils.showShort("支付失败啦,请稍候再试");
                        }
                        // Runs after either status, so the payment popup must have been shown
                        // before a balance payment.
                        paypopupWindow.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * ParseUtil.getdata pulls the Alipay order string from the reply; a null result stops the
     * payment with a toast.
     */
    private Handler getzfborderhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String orderId = ParseUtil.getdata(msg.obj.toString());//请求回来的字符串
                    LogUtil.d("orderId =" + orderId);
                    activity = ParkingPayListActivity.this;
                    if (orderId != null) {
                        // The amount passed is payprice's total price converted by
                        // MoneyUtil.getYuan, and the SDK result comes back to payhandler.
                        AlipayToPayUtils.pay(activity, orderId, MoneyUtil.getYuan(payprice.getTotalPrice()), payprice.getParkCode(), "购买" + payprice.getParkCode() + "车位", payhandler);
                    } else {
                        ToastUtils.showShort("无法获取支付宝支付订单号");
                    }
                    break;
            }
        }
    };
    /**
     * Works in two stages in one handler: SDK_PAY_FLAG carries the SDK result, which is posted to
     * the server, and the server's reply then arrives here as HANDLER_NETWORK_SUCCESS.
     */
    private Handler payhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // 支付宝返回的支付结果，提交给服务器
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Stored in fields because the second stage only receives the server's reply
                    // and reads the status from here.
                    ParkingPayListActivity.this.resultStatus = resultStatus;
                    ParkingPayListActivity.this.result = payResult.getResult();

                    String onPayReturnUrl = RequestUtil.baseURL + "/payOrderLog/payReturn";
                    LogUtil.e("resultStatus:" + resultStatus);
                    LogUtil.e("result:" + result);
                    // This handler is passed as the callback again, so the server's reply comes
                    // back to the next case.
                    HttpRequestUtil.post(onPayReturnUrl, new OkHttpClientManager.Param[]{
                                    new OkHttpClientManager.Param("resultStatus", resultStatus),
                                    new OkHttpClientManager.Param("result", result)},
                            payhandler);
                }
                break;
                case HANDLER_NETWORK_SUCCESS: {
                    //服务器已收到支付结果
                    if (TextUtils.equals(ParkingPayListActivity.this.resultStatus, "9000")) {
                        // resultStatus 为“9000”代表支付成功
                        ToastUtils.showShort("支付成功");
                        ParkingPayListActivity.this.finish();
                    } else if (TextUtils.equals(ParkingPayListActivity.this.resultStatus, "8000")) {
                        // resultStatus 为“8000”代表支付结果确认中
                        ToastUtils.showShort("支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Binds views, wires pull-to-refresh and attaches the adapter over carStateList.
     */
    private void initViews() {
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        // 设置下拉刷新监听器
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//下拉
                // 隐藏无数据时的提示
                ll_tips.setVisibility(View.GONE);
                // 告诉控件刷新完毕
                pullToRefreshLayout.refreshFinish(0);
                // A pull starts the balance chain, which ends in its own plate request, and also
                // requests the plate list directly.
                getbalance();
                // 刷新数据
                getUserPlateInfo();
            }

            // Pulling up only hides the tip and ends the gesture; no more data is loaded.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上拉
                // 隐藏无数据时的提示
                ll_tips.setVisibility(View.GONE);
                // 告诉控件加载完毕
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        lv_carpay = (ListView) findViewById(R.id.content_view);

        // The adapter shares carStateList, so the handlers change the displayed rows by editing
        // that list.
        adapter = new ParkingPayAdapter(this, carStateList);
        lv_carpay.setAdapter(adapter);

        ll_goback.setOnClickListener(this);

    }


    /**
     * Besides the back button, this handles the two payment choices registered in
     * showPopupwindowForPay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                finish();
                break;
            case R.id.ll_choose_balancepay:
                // Confirming sets paytype to 2 and prices the current carState; cancelling only
                // closes the dialog.
                final MivonoDialog mivonoDialog = new MivonoDialog(this, R.layout.parkingpaytips_dialog_layout, R.style.MivonoDialog_theme);
                mivonoDialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView bt_enter = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_enter);
                TextView bt_cancel = (TextView) mivonoDialog.getCustomView().findViewById(R.id.bt_cancel);
                bt_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 2;
                        getPrice(carState);
                        mivonoDialog.cancel();
                    }
                });
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog.cancel();
                    }
                });
                break;
            case R.id.rl_choose_zfbpay:
                // Same confirm dialog as the balance choice, but confirming sets paytype to 1 so
                // pricing leads to the Alipay order.
                final MivonoDialog mivonoDialog1 = new MivonoDialog(this, R.layout.parkingpaytips_dialog_layout, R.style.MivonoDialog_theme);
                mivonoDialog1.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView bt_enter1 = (TextView) mivonoDialog1.getCustomView().findViewById(R.id.bt_enter);
                TextView bt_cancel1 = (TextView) mivonoDialog1.getCustomView().findViewById(R.id.bt_cancel);
                bt_enter1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 1;
                        getPrice(carState);
                        mivonoDialog1.cancel();
                    }
                });
                bt_cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mivonoDialog1.cancel();
                    }
                });
                break;
        }
    }

    /**
     * 弹出选择支付方式的popupwindow
     */
    private void showPopupwindowForPay(String price) {
        // Builds the popup for choosing a payment method, shows the balance, and greys the balance
        // option when the price exceeds it.
        View view = View.inflate(getApplicationContext(), R.layout.choose_pay_popupwindow_layout, null);
        LinearLayout ll_popupwindow_style_choose = (LinearLayout) view.findViewById(R.id.ll_popupwindow_choosepay);
        ll_choose_balancepay = (LinearLayout) view.findViewById(R.id.ll_choose_balancepay);
        rl_choose_zfbpay = (RelativeLayout) view.findViewById(R.id.rl_choose_zfbpay);
        TextView tv_balancepay_tips = (TextView) view.findViewById(R.id.tv_balancepay_tips);
        TextView tv_balancepay = (TextView) view.findViewById(R.id.tv_balancepay);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        ll_choose_balancepay.setOnClickListener(this);
        rl_choose_zfbpay.setOnClickListener(this);


        tv_balance.setText(balance);
        // Example: if getYuan returns "12.50" and balance is "10.00", 12.5 > 10.0, so the tip
        // shows and the balance texts turn grey; the row stays clickable either way.
        if (Double.parseDouble(MoneyUtil.getYuan(price)) > Double.parseDouble(balance)) {
            tv_balancepay_tips.setVisibility(View.VISIBLE);
            tv_balancepay_tips.setTextColor(ContextCompat.getColor(this, R.color.text_gray_shallow));
            tv_balancepay.setTextColor(getResources().getColor(R.color.text_gray_shallow));
            tv_balance.setTextColor(getResources().getColor(R.color.text_gray_shallow));
        }


        //点击空白处关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypopupWindow.dismiss();
            }
        });

        //设置动画
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        view.startAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_bottom_in);
        ll_popupwindow_style_choose.startAnimation(animation2);

        // Built only on the first call; later calls swap in the newly inflated view and show it
        // again.
        if (paypopupWindow == null) {
            //在声明paypopupWindow时，需要指定宽度和高度
            paypopupWindow = new PopupWindow(this);
            paypopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            paypopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            paypopupWindow.setBackgroundDrawable(new BitmapDrawable());
            paypopupWindow.setFocusable(true);
            paypopupWindow.setOutsideTouchable(true);//popupWindow外部可以点击
        }
        paypopupWindow.setContentView(view);
        // Anchored to the activity's content view and placed at the bottom of the screen.
        paypopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        paypopupWindow.update();
    }


}
