/*
 * Builds every server endpoint URL as a static string from one base address and keeps the results
 * in public fields. init runs once when the class is first used and again each time SPUtils stores
 * "baseurl", so all fields are rewritten together; a value copied from a field earlier keeps the
 * old address. A saved address replaces the build-time base, and images then come from that
 * server's /static path.
 */
package com.mivono.parking.utils;

import android.text.TextUtils;

import com.mivono.parking.BuildConfig;

import java.net.URI;

/**
 * 服务器接口地址。基地址为 BuildConfig.HTTP_URL，调试界面保存了 "baseurl" 时改用该地址（图片在其 host 的 /static 下）。
 */
public class RequestUtil {

    /**
     * The base of every endpoint URL, with no trailing slash.
     */
    public static String baseURL;
    /**
     * Only the scheme and authority of baseURL; any path is dropped.
     */
    public static String hostUrl;
    public static String baseImgUrl;

    public static String userInfoUrl;
    public static String quickloginUrl;
    public static String sendphonecodeUrl;
    public static String checkPhoneCodeUrl;
    public static String changePassword;
    public static String appVersionInfoUrl;
    public static String advertImageUrl;
    public static String walletInfoUrl;
    public static String userPlateInfoUrl;
    public static String userplateinfo;
    public static String fileUpdateInfoUrl;
    public static String carportInfoUrl;
    public static String carportCollectUrl;
    public static String isCollectUrl;
    public static String cancelCollectUrl;
    public static String carportBuyLogUrl;
    public static String checkUrl;
    public static String locaInfoUrl;
    public static String parkLocalUrl;
    public static String publishUrl;
    public static String parkInfoUrl;
    public static String pageListUrl;
    public static String countPriceUrl;
    public static String zfbPayOrderUrl;
    public static String yePayOrderUrl;
    public static String carsinoutUrl;
    public static String carsinoutrecordsUrl;
    public static String carsinoutDeleteUrl;
    public static String userWithdrawalInfoAdd;
    public static String userWithdrawalInfoPagelist;
    public static String userPushMessageByUserIdUrl;
    public static String userPushMessageByTypeUrl;

    static {
        init();
    }

    /**
     * 按当前设置重新计算全部地址，SPUtils 保存 "baseurl" 时调用。
     */
    public static void init() {
        // getString gives "" when nothing is saved. Trailing slashes are stripped so that
        // appending "/userInfo/" never yields a double slash, and a value made only of slashes
        // becomes empty and falls back to BuildConfig.HTTP_URL.
        String debugUrl = SPUtils.getInstance().getString("baseurl").replaceAll("/+$", "");
        baseURL = TextUtils.isEmpty(debugUrl) ? BuildConfig.HTTP_URL : debugUrl;
        // URI.create throws IllegalArgumentException for a malformed address; it escapes init, and
        // so also escapes the SPUtils.put call that triggered it.
        URI uri = URI.create(baseURL);
        hostUrl = uri.getScheme() + "://" + uri.getRawAuthority();
        baseImgUrl = TextUtils.isEmpty(debugUrl) ? BuildConfig.IMAGE_URL : hostUrl + "/static";

        // Fields ending in "/" are prefixes; the others are complete endpoint paths.
        userInfoUrl = baseURL + "/userInfo/";
        quickloginUrl = baseURL + "/userInfo/quickLogin";
        sendphonecodeUrl = baseURL + "/userInfo/sendPhoneCode";
        checkPhoneCodeUrl = baseURL + "/userInfo/checkPhoneCode";
        changePassword = baseURL + "/userInfo/changePwd";
        appVersionInfoUrl = baseURL + "/appVersionInfo/pageList";
        advertImageUrl = baseURL + "/advertImage/pageList";
        walletInfoUrl = baseURL + "/walletInfo/";
        userPlateInfoUrl = baseURL + "/userPlateInfo/";
        userplateinfo = baseURL + "/userPlateInfo/carStateList";
        fileUpdateInfoUrl = baseURL + "/fileUpdateInfo/";
        carportInfoUrl = baseURL + "/carportInfo/";
        publishUrl = baseURL + "/carportInfo/publish";
        carportCollectUrl = baseURL + "/carportCollect/";
        isCollectUrl = baseURL + "/carportCollect/isCollect";
        cancelCollectUrl = baseURL + "/carportCollect/cancel";
        carportBuyLogUrl = baseURL + "/carportBuyLog/";
        checkUrl = baseURL + "/parkSysInfo/check";
        locaInfoUrl = baseURL + "/locaInfo/get";
        parkLocalUrl = baseURL + "/locaInfo/get";
        parkInfoUrl = baseURL + "/parkInfo/";
        pageListUrl = baseURL + "/parkWhiteList/pageList";
        countPriceUrl = baseURL + "/payOrderLog/countPrice";
        zfbPayOrderUrl = baseURL + "/payOrderLog/zfbPay";
        yePayOrderUrl = baseURL + "/payOrderLog/yePay";
        carsinoutUrl = baseURL + "/carsInOut";
        carsinoutrecordsUrl = baseURL + "/carsInOut/pageList";
        carsinoutDeleteUrl = baseURL + "/carsInOut/del";
        userWithdrawalInfoAdd = baseURL + "/userWithdrawalInfo/add";
        userWithdrawalInfoPagelist = baseURL + "/userWithdrawalInfo/pageList";
        userPushMessageByUserIdUrl = baseURL + "/userPushMessage/byUserId";
        userPushMessageByTypeUrl = baseURL + "/userPushMessage/byType";
    }
}
