// Stand-in for the Baidu navigation SDK: init always succeeds and a route plan jumps straight to the navigator.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

public class BaiduNaviManager {

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;
    private List<BNRoutePlanNode> routePlanNodes;

    public static String sdcardRootPath;
    public static String appFolderName;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback) {
        BaiduNaviManager.sdcardRootPath = sdcardRootPath;
        BaiduNaviManager.appFolderName = appFolderName;
        // Callbacks run before init returns and initFailed never comes, though the SDK can fail.
        listener.initStart();
        listener.onAuthResult(0, "");
        inited = true;
        listener.initSuccess();
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback,
                     Handler ttsStateHandler, Object ttsStateListener) {
        init(activity, sdcardRootPath, appFolderName, listener, ttsCallback);
    }

    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                boolean isGPSNav, RoutePlanListener listener) {
        // No route is computed, so onRoutePlanFailed, which the SDK can call, never comes here.
        routePlanNodes = nodes;
        listener.onJumpToNavigator();
    }

    /** The route of the last plan, start first, which the guide screen shows. */
    public List<BNRoutePlanNode> getRoutePlanNodes() {
        return routePlanNodes;
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }
}
