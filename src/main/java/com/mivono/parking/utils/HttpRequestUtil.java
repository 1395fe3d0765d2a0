/*
 * Bridges OkHttpClientManager's asynchronous callbacks to an Android Handler: each request method
 * passes a callback that turns the outcome into a Message sent to the caller's handler. On failure
 * the message has what = HANDLER_NETWORK_ERROR and obj holding the exception's text; on success
 * what = HANDLER_NETWORK_SUCCESS and obj holding the response body string. The handler decides
 * which thread processes the result, since a Handler delivers messages on its own Looper. No state
 * is kept between calls.
 */
package com.mivono.parking.utils;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * HttpRequestUtil.post()/get()/upLoadFile()
 * 结果通过Handler处理消息
 */
public class HttpRequestUtil {
    /* 网络连接错误*/
    public final static int HANDLER_NETWORK_ERROR = 0;
    /* 网络连接正常*/
    public final static int HANDLER_NETWORK_SUCCESS = 1;
    public final static String TAG = "OKHTTP";

    /**
     * okhttp版本 POST
     *
     * @param ParamURL URL
     * @param params   參数
     * @param handler  返回handler
     */
    public static void post(String ParamURL, final OkHttpClientManager.Param[] params, final Handler handler) {
        // Logs the URL at debug level before queuing the request; the method returns at once, and
        // the result arrives only through handler.
        LogUtil.d("HTTP POST START----");
        LogUtil.d("URL :" + ParamURL);


        OkHttpClientManager.postAsyn(ParamURL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Each outcome gets its own Message, since a Message must not be reused while it
                // is queued.
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_ERROR;
                // Only the exception's string form is passed on, so the handler receives text, not
                // the exception or the request.
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("RESPONSE :" + response);
                LogUtil.d("HTTP POST END----");
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_SUCCESS;
                // response is already a String, so toString passes on the same text.
                msg.obj = response.toString();
                handler.sendMessage(msg);
            }

        }, params);
    }


    /**
     * okhttp版本 POST   token
     *
     * @param ParamURL URL
     * @param token    用户 token，放在请求头中
     * @param params   參数
     * @param handler  返回handler
     */
    public static void post(String ParamURL, String token, final OkHttpClientManager.Param[] params, final Handler handler) {
        LogUtil.d("HTTP POST START----");
        LogUtil.d("URL :" + ParamURL);


        // Same message contract as the other post, with the user's token passed to postAsyn along
        // with params.
        OkHttpClientManager.postAsyn(ParamURL, token, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_ERROR;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("RESPONSE :" + response);
                LogUtil.d("HTTP POST END----");
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_SUCCESS;
                msg.obj = response.toString();
                handler.sendMessage(msg);
            }

        }, params);
    }


    /**
     * GET counterpart with the same message contract; nothing is sent beyond what strURL carries.
     */
    public static void get(String strURL, final Handler handler) {

        LogUtil.d("HTTP GET START----");
        LogUtil.d("URL :" + strURL);
        OkHttpClientManager.getAsyn(strURL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_ERROR;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("RESPONSE :" + response);
                LogUtil.d("HTTP GET END----");
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_SUCCESS;
                msg.obj = response.toString();
                handler.sendMessage(msg);
            }
        });

    }


    /**
     * 上传照片功能
     *
     * @param ParamURL
     * @param file
     * @throws IOException
     */
    public static void upLoadFile(String ParamURL, File file, String userId, String reType, final Handler handler) throws IOException {

        // Same message contract as post. The file goes under form field "file", with userId and
        // reType as extra parameters.
        OkHttpClientManager.postAsyn(ParamURL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Unlike the POST methods, errors here are logged at error level before being
                // forwarded.
                LogUtil.e(e.toString());
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_ERROR;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("图片上传成功!");
                Message msg = new Message();
                msg.what = HANDLER_NETWORK_SUCCESS;
                // The body is passed on as is, the same text the POST methods send after toString.
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }, file, "file", new OkHttpClientManager.Param("userId", userId), new OkHttpClientManager.Param("reType", reType));// 额外的参数
    }

}
