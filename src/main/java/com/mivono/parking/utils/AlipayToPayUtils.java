/*
 * Builds the order string from the given fields and runs the blocking Alipay PayTask on a new
 * thread. The result reaches the handler's thread as a Message.
 */
package com.mivono.parking.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付，结果以 what=9、obj=原始结果字符串 发给 handler。
 */
public class AlipayToPayUtils {

    public static final int SDK_PAY_FLAG = 9;

    public static void pay(final Activity activity, String outTradeNo, String totalAmount, String subject, String body,
                           final Handler handler) {
        // Each value is quoted as key="value", for example
        // out_trade_no="A1"&subject="Fee"&...&total_fee="0.01". The payment type and the charset
        // are fixed.
        final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + totalAmount + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
