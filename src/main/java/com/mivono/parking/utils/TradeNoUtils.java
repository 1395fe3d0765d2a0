/*
 * Asks the server for a payment trade number. It posts the order fields as form parameters to the
 * /payOrderLog/pay endpoint under RequestUtil.baseURL, and HttpRequestUtil delivers the response
 * to the caller's Handler. The two overloads send the same fields, except that the shorter one
 * leaves out refType and refId, for payments not tied to a referenced item.
 */
package com.mivono.parking.utils;

import android.os.Handler;

public class TradeNoUtils {
    public static void getTradeNo(String payType,String refType,String refId,String quantity,String price,String amount,
                                  String userId, Handler payHandler){
        // userId is concatenated with "" before it is sent.
        HttpRequestUtil.post(RequestUtil.baseURL + "/payOrderLog/pay", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("payType", payType),new OkHttpClientManager.Param("refType", refType),new OkHttpClientManager.Param("refId", refId),new OkHttpClientManager.Param("quantity", quantity),new OkHttpClientManager.Param("price", price),new OkHttpClientManager.Param("amount", amount),new OkHttpClientManager.Param("userId", userId + "") }, payHandler);
    }
    public static void getTradeNo(String payType,String quantity,String price,String amount,
                                  String userId, Handler payHandler){
        HttpRequestUtil.post(RequestUtil.baseURL + "/payOrderLog/pay", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("payType", payType),new OkHttpClientManager.Param("quantity", quantity),new OkHttpClientManager.Param("price", price),new OkHttpClientManager.Param("amount", amount),new OkHttpClientManager.Param("userId", userId + "") }, payHandler);
    }
}
