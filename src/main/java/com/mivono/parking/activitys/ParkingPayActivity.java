/*
 * Lists the user's cars that owe a parking fee and pays one of them either through Alipay or from
 * the wallet balance. Each resume clears the rows, shows a loading dialog and requests the wallet
 * balance; remainsumhandler stores it and chains the plate-list request, whose handler keeps cars
 * in state "1" or "3", refreshes the list and dismisses the dialog. Tapping a row remembers that
 * car and opens a sheet showing the balance; confirming a method sets paytype and calls getPrice,
 * whose handler turns the priced order into either a balance payment or an Alipay order. On the
 * Alipay path the SDK result is saved in fields, reported to the server, and that server reply
 * triggers the final toast.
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
import com.mivono.parking.utils.OkHttpClientManager.Param;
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

public class ParkingPayActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv_carpay;
    private ParkingPayAdapter adapter;
    private LinearLayout ll_goback, ll_choose_balancepay;
    private RelativeLayout rl_choose_zfbpay;
    private LinearLayout ll_content, ll_tips;

    /**
     * Compared with msg.what in the network handlers below to tell a failed request from a
     * successful one.
     */
    private final int HANDLER_NETWORK_ERROR = 0X00;

    private final int HANDLER_NETWORK_SUCCESS = 0X01;
    private PopupWindow paypopupWindow;

    private View myView;
    /**
     * Set by the confirm dialogs just before getPrice, and read in getPricehandler to pick the
     * payment endpoint.
     */
    private int paytype = 1;// 1支付宝支付停车费 2余额支付停车费
    /**
     * Text produced by ParseUtil.getMoney in remainsumhandler; showPopupwindowForPay parses it as
     * a number.
     */
    private String balance;
    /**
     * Assigned in getzfborderhandler just before it is passed to AlipayToPayUtils.pay.
     */
    private ParkingPayActivity activity;
    private ArrayList<ChePai> platList;

    public ParkingPayActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myView = LayoutInflater.from(this).inflate(R.layout.activity_parkingpay_layout, null);
        setContentView(myView);
        initViews();
        // Position indexes carStateList, the list the adapter shows. The fee is compared as text,
        // so only an exact "0" counts as free; any other value opens the payment sheet.
        lv_carpay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered in the field so the confirm dialogs can later pass the same car to
                // getPrice.
                carState = carStateList.get(position);
                String price = carState.getPrice() + "";
                if (price.equals("0")) {
                    ToastUtils.showShort("本次停车免费");
                } else {
                    showPopupwindowForPay(price);
                }
            }
        });

    }

    private AnimalDialog dialog;
    /**
     * Filled by getUserPlateInfo and sent by getPrice; it stays empty until the plate list has
     * been requested at least once.
     */
    private String userId = "";

    /**
     * Chains the balance request into the plate-list request, so the two always run one after the
     * other and the balance is set before any row exists to tap.
     */
    private Handler remainsumhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    // A failed request is read like an error reply: getMoney gives "0.00", and
                    // the plate list is still requested, whose reply dismisses the dialog.
                case HANDLER_NETWORK_SUCCESS:
                    String res = (String) msg.obj;
                    LogUtil.d("res=:" + res);
                    balance = ParseUtil.getMoney(res);
                    LogUtil.d("balance=:" + balance);

                    getUserPlateInfo();

                    break;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        // Runs on the first start too, right after onCreate, so initViews must already have
        // created the adapter. Clearing first keeps stale rows off screen while the new requests
        // are in flight.
        carStateList.clear();
        adapter.notifyDataSetChanged();
        getbalance();
        super.onResume();
    }

    private void getbalance() {
        if (getUserInfo() != null) {
            String userId = String.valueOf(getUserInfo() == null ? "" : getUserInfo().getUserId());
            String getremainsum = RequestUtil.walletInfoUrl + "get?userId=" + userId;
            LogUtil.d("url===" + getremainsum);
            // One loading dialog is reused across resumes. Only a plate-list response dismisses
            // it.
            if (dialog == null) {
                dialog = new AnimalDialog(ParkingPayActivity.this);
            }
            dialog.show();
            HttpRequestUtil.get(getremainsum, remainsumhandler);
        } else {
            ToastUtils.showShort("用户尚未登录");
        }
    }

    /**
     * Asks for the user's plates with isFree=1; the reply goes to getUserPlateInfohandler. Without
     * a signed-in user it opens the login screen with type "1" and closes this one.
     */
    private void getUserPlateInfo() {
        if (getUserInfo() != null) {
            userId = getUserInfo().getUserId() + "";
            String getUserPlateInfourl = RequestUtil.userplateinfo + "?userId=" + userId + "&isFree=1";
            LogUtil.e("uuserIdrl:" + getUserPlateInfourl);
            HttpRequestUtil.get(getUserPlateInfourl, getUserPlateInfohandler);
        } else {
            Intent intent = new Intent(this, PwdLoginActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
            finish();
        }
    }

    private int platType = 0;

    /**
     * The car whose row was last tapped; getPrice reads its park code and plate number.
     */
    private CarState carState;

    /**
     * Backing list of the adapter, holding only the cars kept by getUserPlateInfohandler.
     */
    private ArrayList<CarState> carStateList = new ArrayList<CarState>();
    private ArrayList<CarStateModel> modelList = new ArrayList<CarStateModel>();
    /**
     * Filled alongside carStateList with the same CarState objects and attached to each
     * CarStateModel built from a reply.
     */
    ArrayList<CarState> list = new ArrayList<CarState>();

    /**
     * Reads the reply's "data" object as a PayPrice; its id becomes the order id posted, together
     * with the user id, to the Alipay or the balance endpoint. Only the success code is handled.
     */
    private Handler getPricehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String s = (String) msg.obj;
            LogUtil.e("getPricehandler resule:" + s);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    try {
                        JSONObject orderObj = new JSONObject(s);

                        JSONObject data = orderObj.getJSONObject("data");
                        LogUtil.e("jsonObject1" + data.toString());
                        Gson gson = new Gson();
                        payprice = gson.fromJson(data.toString(), PayPrice.class);
                        LogUtil.e("payprice.getCreateTime()" + payprice.getCreateTime());
                        // paytype 1 continues in getzfborderhandler, paytype 2 in yepayhandler.
                        if (paytype == 1) {
                            HttpRequestUtil.post(RequestUtil.zfbPayOrderUrl, new Param[]{new Param("orderId", payprice.getId() + ""),
                                    new Param("userId", getUserInfo().getUserId() + "")}, getzfborderhandler);
                        } else if (paytype == 2) {
                            LogUtil.e("停巴余额支付");
                            HttpRequestUtil.post(RequestUtil.yePayOrderUrl, new Param[]{new Param("orderId", payprice.getId() + ""),
                                    new Param("userId", getUserInfo().getUserId() + "")}, yepayhandler);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        ;
    };
    private PayPrice payprice;

    /**
     * On status "1" shows a toast and closes the screen; any other status leaves it open without a
     * message.
     */
    private Handler yepayhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String res = (String) msg.obj;
                    LogUtil.e("获取用户余额支付信息 response:" + res);
                    try {
                        JSONObject response = new JSONObject(res);
                        String status = response.getString("status");
                        if (status.equals("1")) {
                            ToastUtils.showShort("余额支付停车费成功");
                            LogUtil.e("余额支付停车费成功");
                            ParkingPayActivity.this.finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    /**
     * Expects a reply shaped as status plus data.data, an array of plate entries that may each
     * hold a carStateModels array. A plate with states "1", "2" and "3" adds its first and third
     * car to the list; "2", "5" and any other state are skipped. Both outcomes dismiss the loading
     * dialog that getbalance showed.
     */
    private Handler getUserPlateInfohandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_ERROR:
                    dialog.dismiss();
                    carStateList.clear();
                    adapter.notifyDataSetChanged();
                    LogUtil.e("getUserPlateInfohandler response ERROR");

                    break;
                case HANDLER_NETWORK_SUCCESS:
                    dialog.dismiss();
                    String res = (String) msg.obj;
                    LogUtil.e("getUserPlateInfohandler response" + res);
                    Gson gson = new Gson();
                    // Both lists are cleared per reply so repeated loads do not pile up rows.
                    carStateList.clear();
                    list.clear();
                    try {
                        JSONObject response = new JSONObject(res);
                        String status = response.getString("status");
                        LogUtil.e("status" + status);
                        if (status.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray jsonarr = data.getJSONArray("data");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                Object obj2 = jsonarr.get(i);
                                String carStateModelstring = obj2.toString();
                                JSONObject carStateModelObject = new JSONObject(carStateModelstring);
                                CarStateModel carStateModel = new CarStateModel();

                                // Each optional field is read only when its key name appears in
                                // the entry's JSON text.
                                if (carStateModelstring.contains("carStateModels")) {
                                    JSONArray carStateModelArray = carStateModelObject.getJSONArray("carStateModels");
                                    for (int j = 0; j < carStateModelArray.length(); j++) {
                                        Object obj = carStateModelArray.get(j);
                                        String carStateString = obj.toString();
                                        CarState carState = gson.fromJson(carStateString, CarState.class);

                                        // getState() must not be null here, since equals is called
                                        // on it.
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
                                    // The same list object is set on every model of one reply, so
                                    // by the end each model holds the kept cars of all entries.
                                    carStateModel.setCarStateModels(list);
                                }
                                if (carStateModelstring.contains("createTime")) {
                                    String createTime = carStateModelObject.getString("createTime");
                                    carStateModel.setCreateTime(createTime);
                                }
                                if (carStateModelstring.contains("id")) {
                                    int id = carStateModelObject.getInt("id");
                                    carStateModel.setId(id);
                                }
                                if (carStateModelstring.contains("plateNum")) {
                                    String plateNum = carStateModelObject.getString("plateNum");
                                    carStateModel.setPlateNum(plateNum);
                                }
                                if (carStateModelstring.contains("userId")) {
                                    int userId = carStateModelObject.getInt("userId");
                                    carStateModel.setUserId(userId);
                                }
                                if (carStateModelstring.contains("userName")) {
                                    String userName = carStateModelObject.getString("userName");
                                    carStateModel.setUserName(userName);
                                }
                                modelList.add(carStateModel);
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    LogUtil.e("更新UI!");
                    // Runs even when parsing failed, so the list then shows as empty and the tips
                    // panel appears.
                    adapter.notifyDataSetChanged();
                    // The tips panel is shown only when no car needs payment.
                    if (carStateList.size() == 0) {
                        ll_tips.setVisibility(View.VISIBLE);
                    } else {
                        ll_tips.setVisibility(View.GONE);
                    }
                    break;
            }
        };
    };

    private String plateNum = "";

    /**
     * ParseUtil.getdata pulls the Alipay order id out of the reply; with an id, the payment starts
     * with the total price passed through MoneyUtil.getYuan and the park code as subject, and the
     * SDK result comes back on payhandler.
     */
    private Handler getzfborderhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS:
                    String jsonobj = msg.obj.toString();
                    String orderId = ParseUtil.getdata(jsonobj);
                    LogUtil.d("orderId =" + orderId);
                    activity = ParkingPayActivity.this;
                    if (orderId != null) {
                        AlipayToPayUtils.pay(activity, orderId, MoneyUtil.getYuan(payprice.getTotalPrice()), payprice.getParkCode(),
                                "购买" + payprice.getParkCode() + "车位", payhandler);
                    } else {
                        ToastUtils.showShort("无法获取支付宝支付订单号");
                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Handles two steps in order. SDK_PAY_FLAG carries the Alipay SDK result: its status and info
     * are saved in fields and posted to the payReturn endpoint with this same handler as callback.
     * When that request succeeds, the success case runs and decides the toast from the saved
     * status alone; the server's reply text is not read.
     */
    private Handler payhandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_NETWORK_SUCCESS: {
                    // resultStatus here is the field saved by the SDK_PAY_FLAG case, which always
                    // runs first on this path.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        ParkingPayActivity.this.finish();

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
                case AlipayToPayUtils.SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Saved in fields because the later success message carries only the server
                    // reply, not the SDK result.
                    ParkingPayActivity.this.resultStatus = resultStatus;
                    ParkingPayActivity.this.result = resultInfo;
                    // 判断resultStatus 为9000则代表支付成功
                    String payReturnUrl = RequestUtil.baseURL + "/payOrderLog/payReturn";
                    LogUtil.e("resultStatus:" + resultStatus);
                    LogUtil.e("result:" + result);


                    // The server's answer comes back to payhandler as a network message.
                    HttpRequestUtil.post(payReturnUrl, new Param[]{new Param("resultStatus", resultStatus),
                            new Param("result", result)}, payhandler);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Last Alipay SDK status, written in the SDK_PAY_FLAG case and read in the success case.
     */
    private String resultStatus;

    /**
     * Last Alipay SDK result info, posted to payReturn together with the status.
     */
    private String result;

    private PullToRefreshLayout ptrl;

    /**
     * The refresh layout and the list are looked up in myView, the inflated content root. The
     * adapter is bound to carStateList, which later code only clears and refills.
     */
    private void initViews() {
        ptrl = ((PullToRefreshLayout) myView.findViewById(R.id.refresh_view));
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ptrl.setOnRefreshListener(new MyListener());
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        lv_carpay = (ListView) myView.findViewById(R.id.content_view);
        adapter = new ParkingPayAdapter(this, carStateList);
        lv_carpay.setAdapter(adapter);

        ll_goback.setOnClickListener(this);
    }

    /**
     * After a 1-second delay a refresh closes its spinner and requests the balance and the plate
     * list again; load-more only closes its footer after 2 seconds and fetches nothing.
     */
    private class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            ll_tips.setVisibility(View.GONE);
            new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(0);
                    getbalance();
                    getUserPlateInfo();// 获取用户在车子列表
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            ll_tips.setVisibility(View.GONE);
            new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // 千万别忘了告诉控件加载完毕了哦！
                    pullToRefreshLayout.loadmoreFinish(0);

                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both payment options open the same confirm dialog; confirming sets paytype and
            // prices the car remembered from the last row tap.
            case R.id.ll_choose_balancepay:

                final MivonoDialog dialog2 = new MivonoDialog(ParkingPayActivity.this,
                        R.layout.parkingpaytips_dialog_layout, R.style.MivonoDialog_theme);
                dialog2.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView enter2 = (TextView) dialog2.getCustomView().findViewById(R.id.bt_enter);
                TextView cancel2 = (TextView) dialog2.getCustomView().findViewById(R.id.bt_cancel);
                enter2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 2;
                        getPrice(carState);
                        dialog2.cancel();
                    }
                });
                cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.cancel();
                    }
                });
                break;
            case R.id.rl_choose_zfbpay:

                final MivonoDialog dialog = new MivonoDialog(ParkingPayActivity.this,
                        R.layout.parkingpaytips_dialog_layout, R.style.MivonoDialog_theme);
                dialog.showDialog(MivonoDialog.SHOWMODE_ALPHA, 0);
                TextView enter = (TextView) dialog.getCustomView().findViewById(R.id.bt_enter);
                TextView cancel = (TextView) dialog.getCustomView().findViewById(R.id.bt_cancel);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paytype = 1;
                        getPrice(carState);
                        dialog.cancel();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                break;
            case R.id.ll_goback:
                finish();

                break;
            default:
                break;
        }
    }

    private int payType = 0;

    /**
     * Posts the user id with the car's park code and plate number; the priced order returns on
     * getPricehandler.
     */
    private void getPrice(CarState carState) {
        String countpriceurl = RequestUtil.countPriceUrl;
        LogUtil.e("获取计费信息 url:" + countpriceurl);
        HttpRequestUtil.post(countpriceurl, new Param[]{new Param("userId", userId),
                new Param("parkCode", carState.getParkCode()), new Param("plateNum", carState.getPlateNum())}, getPricehandler);
        priceType++;
    }

    private int priceType = 0;

    /**
     * Builds a new sheet on every tap. When the fee, passed through MoneyUtil.getYuan, exceeds the
     * balance, the tip is shown and the balance option's texts turn light grey; e.g. a fee of 5.00
     * against a balance of 3.00 greys them, while 3.00 against 5.00 does not.
     */
    private void showPopupwindowForPay(String price) {

        View popupView = View.inflate(getApplicationContext(), R.layout.choose_pay_popupwindow_layout, null);
        LinearLayout ll_choose_pay = (LinearLayout) popupView.findViewById(R.id.ll_popupwindow_choosepay);
        ll_choose_balancepay = (LinearLayout) popupView.findViewById(R.id.ll_choose_balancepay);
        rl_choose_zfbpay = (RelativeLayout) popupView.findViewById(R.id.rl_choose_zfbpay);
        TextView tv_tip = (TextView) popupView.findViewById(R.id.tv_balancepay_tips);
        TextView tv_balancepay = (TextView) popupView.findViewById(R.id.tv_balancepay);
        TextView tv_balance = (TextView) popupView.findViewById(R.id.tv_balance);
        ll_choose_balancepay.setOnClickListener(this);
        rl_choose_zfbpay.setOnClickListener(this);
        tv_balance.setText(balance);
        // balance must hold numeric text, as remainsumhandler sets it before any row can be
        // tapped.
        if (Double.parseDouble(MoneyUtil.getYuan(price)) > Double.parseDouble(balance)) {
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setTextColor(ContextCompat.getColor(this, R.color.text_gray_shallow));
            tv_balancepay.setTextColor(getResources().getColor(R.color.text_gray_shallow));
            tv_balance.setTextColor(getResources().getColor(R.color.text_gray_shallow));
        }

        // The sheet fills the screen, so a tap on its backdrop outside the inner options dismisses
        // it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypopupWindow.dismiss();
            }
        });

        Animation fade_in_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        popupView.startAnimation(fade_in_animation);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        ll_choose_pay.startAnimation(anim);

        // The window is created once and reused; a background drawable with outside touch enabled
        // lets taps outside and the back key dismiss it.
        if (paypopupWindow == null) {
            paypopupWindow = new PopupWindow(this);
            paypopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            paypopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            paypopupWindow.setBackgroundDrawable(new BitmapDrawable());
            paypopupWindow.setFocusable(true);

            // 设置允许在外点击消失
            paypopupWindow.setOutsideTouchable(true);
        }

        // Each call swaps in the newly inflated content, so listeners and balance text always
        // belong to the latest tap.
        paypopupWindow.setContentView(popupView);

        // Shown full screen and anchored to the bottom of the activity's root view.
        paypopupWindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
        paypopupWindow.update();
    }

}
