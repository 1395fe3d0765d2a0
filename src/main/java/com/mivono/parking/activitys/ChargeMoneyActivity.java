/*
 * Tops up the user's account through Alipay in steps driven by handlers. Tapping the charge button
 * converts the typed yuan amount to fen and asks TradeNoUtils for an outside order number, whose
 * reply reaches tradeNoHandler. On status 1 that handler starts the Alipay payment, whose result
 * comes back to payhandler as SDK_PAY_FLAG. payhandler stores the result status and reports it to
 * the server's payReturn endpoint with itself as the reply handler. When that reply arrives with
 * the success code, it closes the dialog and shows success, pending or failure based on the stored
 * status.
 */
package com.mivono.parking.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.parking.R;
import com.mivono.parking.utils.AlipayToPayUtils;
import com.mivono.parking.utils.AnimalDialog;
import com.mivono.parking.utils.EditTextUtils;
import com.mivono.parking.utils.HttpRequestUtil;
import com.mivono.parking.utils.MoneyUtil;
import com.mivono.parking.utils.OkHttpClientManager;
import com.mivono.parking.utils.ParseUtil;
import com.mivono.parking.utils.PayResult;
import com.mivono.parking.utils.RequestUtil;
import com.mivono.parking.utils.TradeNoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ChargeMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * payhandler switches on these two codes, on 3 and on the HttpRequestUtil success code, so all
     * four must differ; equal values would be duplicate case labels and fail to compile.
     */
    private static final int SDK_PAY_FLAG = 9;
    private static final int SDK_CHECK_FLAG = 2;

    private ChargeMoneyActivity activity;
    private EditText tv_charge_number;
    private TextView tv_charge;
    private LinearLayout ll_goback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_money);
        initview();
        setlistener();
    }

    private void initview() {
        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        tv_charge_number = (EditText) findViewById(R.id.tv_charge_number);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
    }

    private void setlistener() {
        ll_goback.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        // The amount field is given the range 0.01 up to Double.MAX_VALUE through EditTextUtils.
        EditTextUtils.setRegion(this,tv_charge_number,0.01,Double.MAX_VALUE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goback://返回
                finish();
                break;
            case R.id.tv_charge://充值
                final String charge_number = tv_charge_number.getText().toString();
                // Only an empty field is caught here; any other limit on the value comes from the
                // range set on the field.
                if (charge_number.isEmpty()) {
                    Toast.makeText(this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // amount holds fen as a string, for example 12.5 typed gives 1250. It is kept
                    // in a field so the trade-number reply can turn it back into yuan for Alipay.
                    amount = MoneyUtil.getFen(charge_number)+"";//金额，单位：分
                    if (dialog == null){
                        dialog = new AnimalDialog(this);
                    }
                    dialog.show();
                    // The fen amount is passed twice along with the user id, and the reply goes to
                    // tradeNoHandler.
                    TradeNoUtils.getTradeNo("2","1",amount,amount, String.valueOf(getUserInfo().getUserId()),tradeNoHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * resultStatus is written when the Alipay result arrives and read later when the payReturn
     * reply comes in, so that reply must follow the SDK_PAY_FLAG message that set it.
     */
    private String resultStatus;
    private String result;

    private String amount;
    /**
     * 获取外部订单号
     */
    private Handler tradeNoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Code 1 carries the reply; a non-"1" status or a failed request closes the dialog so
            // the top-up can be tried again.
            if (msg.what == HttpRequestUtil.HANDLER_NETWORK_SUCCESS) {
                String response = msg.obj.toString();
                LogUtil.e("response =" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    LogUtil.e("status=" + status);
                    // On status 1 the dialog stays open through the Alipay step until the
                    // payReturn reply closes it.
                    if (status.equals("1")){
                        String outTradeNo = ParseUtil.getdata(response);
                        LogUtil.e("OutTradeNo ="+outTradeNo);
                        activity = ChargeMoneyActivity.this;
                        AlipayToPayUtils.pay(activity, outTradeNo, MoneyUtil.getYuan(amount), "Example Merchant", "账户充值", payhandler);
                    }else {
                        dialog.dismiss();
                        Toast.makeText(ChargeMoneyActivity.this,"获取支付宝支付订单号失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any code other than the success code closes the dialog without a message, so the
                // user can tap charge again.
                dialog.dismiss();
            }
        }
    };

    /**
     * 支付结果的返回
     */
    private Handler payhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult is built from the string carried in msg.obj and exposes its status
                    // and result text.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String payresult = payResult.getResult();

                    // 判断resultStatus 为9000则代表支付成功
                    resultStatus = payResult.getResultStatus();
                    result = payResult.getResult();
                    LogUtil.e("resultStatus:"+resultStatus);
                    LogUtil.e("result:"+payresult);
                    // The status and result go to payReturn with payhandler as the callback, so
                    // the server's reply comes back into this switch under the HttpRequestUtil
                    // success code.
                    HttpRequestUtil.post(RequestUtil.baseURL + "/payOrderLog/payReturn", new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("resultStatus", resultStatus),
                            new OkHttpClientManager.Param("result", payresult)
                    }, payhandler);
                    break;
                case SDK_CHECK_FLAG:
                    Toast.makeText(ChargeMoneyActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    String response = (String) msg.obj;
                    LogUtil.d("余额购买成功response："+response);

                    // Code 3 only reports a balance purchase from the reply's status and leaves
                    // the dialog and screen as they are.
                    String status = ParseUtil.getStatus(response);
                    if (status.equals("1")){
                        Toast.makeText(ChargeMoneyActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ChargeMoneyActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HttpRequestUtil.HANDLER_NETWORK_SUCCESS://支付宝充值请求返回
                    // The outcome comes from resultStatus, which was stored at the SDK_PAY_FLAG
                    // step, not from the body of this reply. Only the 9000 branch closes the
                    // screen; the others leave it open for another try.
                    dialog.dismiss();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChargeMoneyActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChargeMoneyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ChargeMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created on the first charge tap and reused; the trade-number and payReturn steps both close
     * it.
     */
    private AnimalDialog dialog;
}
