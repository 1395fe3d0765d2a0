/*
 * Application entry point that, once per process, sets up the local database, the Baidu map SDK,
 * JPush, Bugly crash reporting, and Umeng with social-share keys read from string resources. It
 * keeps itself in a static field so other code can reach the application context.
 */
package com.mivono.parking.activitys;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.mivono.parking.R;
import com.mivono.parking.dao.UserInfoDao;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.xutils.x;

public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {

        return sInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Must be assigned before initDB, which passes getInstance() to xUtils; if this line moved
        // later, null would be passed.
        sInstance = this;

        initDB();

        SDKInitializer.initialize(this);

        JPushInterface.setDebugMode(false);

        JPushInterface.init(this);

        CrashReport.initCrashReport(getApplicationContext());//Bugly


        initUMeng();
    }

    //友盟初始化
    public void initUMeng() {

        UMShareAPI.get(this);
        // The Umeng app key and each platform's key and secret come from string resources, not
        // from code.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, getResources().getString(R.string.UMENG_APPKEY));//初始化
        UMConfigure.setLogEnabled(false);
        PlatformConfig.setWeixin(getResources().getString(R.string.WCHAT_APP_KEY), getResources().getString(R.string.WCHAT_APP_SECRET));
        PlatformConfig.setSinaWeibo(getResources().getString(R.string.SINA_APP_KEY), getResources().getString(R.string.SINA_APP_SECRET), "https://api.weibo.com/oauth2/default.html");
        PlatformConfig.setQQZone(getResources().getString(R.string.QQ_APP_KEY), getResources().getString(R.string.QQ_APP_SECRET));
    }

    private void initDB() {

        x.Ext.init(getInstance());
        x.Ext.setDebug(false);
        // Opened only after x.Ext.init, so the xUtils database calls behind UserInfoDao have a
        // context.
        UserInfoDao.initDatabase();
    }

}
