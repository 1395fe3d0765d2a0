/*
 * Started with a url extra, the service downloads that address on a worker thread into update.apk
 * in the app's external files folder. It then opens the system package installer on the file and
 * stops itself for that start. Binding is not supported.
 */
package com.mivono.parking.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.StrictMode;

import com.mivono.parking.utils.FileUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * 下载 "url" 指向的新版本安装包,下载完成后交给系统安装
 */
public class DownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // onStartCommand runs on the main thread, so the blocking network call and the file write
        // happen on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download(url);
                    // file:// 地址在 API 24 以上需要放开 StrictMode 才能交给安装器
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    LogUtil.e("下载失败:" + e);
                }
                // Runs after either success or an IOException. stopSelf(startId) does nothing if a
                // later start has arrived, so a second request keeps the service alive.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process dies during a download, the system does not restart the
        // service to retry.
        return START_NOT_STICKY;
    }

    private File download(String url) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        // A non-2xx status becomes an IOException, so nothing is saved and the installer is not
        // opened.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return FileUtils.save(response.body().byteStream(), new File(getExternalFilesDir(null), "update.apk"));
    }
}
