/*
 * Sends GET, form POST, token-header POST and multipart upload requests through one shared OkHttp
 * client, and reports every result to a ResultCallback on the main thread. Each public method only
 * builds a Request and passes it to deliver, which enqueues it. OkHttp runs the call on its own
 * threads, and deliver reads the body there, then posts either onResponse with the body text or
 * onError to the main-looper handler. Exactly one of the two callbacks fires for each call.
 */
package com.mivono.parking.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * OkHttp 异步请求，结果在主线程回调。
 */
public class OkHttpClientManager {

    /**
     * One client serves every call, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread started the
     * request.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getAsyn(String url, ResultCallback<String> callback) {
        deliver(new Request.Builder().url(url).get().build(), callback);
    }

    public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
        deliver(new Request.Builder().url(url).post(formBody(params)).build(), callback);
    }

    /**
     * 用户 token 放在请求头 "token" 中，参数照常以表单发送。
     */
    public static void postAsyn(String url, String token, ResultCallback<String> callback, Param... params) {
        deliver(new Request.Builder().url(url).header("token", token).post(formBody(params)).build(), callback);
    }

    public static void postAsyn(String url, ResultCallback<String> callback, File file, String fileKey, Param... params) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value);
        }
        // The MIME type is guessed from the file extension, for example image/jpeg for a .jpg
        // name; an unknown extension is sent as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static RequestBody formBody(Param[] params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            // A param with a null value is left out of the form rather than sent empty.
            if (param.value != null) {
                builder.add(param.key, param.value);
            }
        }
        return builder.build();
    }

    private static void deliver(final Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailure(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException carrying the code and URL, so it
                    // reaches onError the same way a network failure does.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.urlString());
                    }
                    // string() reads the whole body on the OkHttp thread, so only the finished
                    // text is handed to the main thread.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    sendFailure(request, e, callback);
                }
            }
        });
    }

    private static void sendFailure(final Request request, final Exception e, final ResultCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
