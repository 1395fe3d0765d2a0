/*
 * Returns true only when the server version code is strictly greater, so equal codes such as 12
 * and 12 mean no update.
 */
package com.mivono.parking.utils;

/**
 * 版本比较。
 */
public class VersionThanUtils {

    /**
     * 服务器版本号大于本地时返回 true
     */
    public static boolean getVersioncodeThan(int localVersionCode, int serverVersionCode) {
        return serverVersionCode > localVersionCode;
    }
}
