/*
 * Asks for fine and coarse location at runtime and calls PermissionGrant once both are held.
 * requestPermission either calls back at once or opens the system dialog. The activity must
 * forward its onRequestPermissionsResult to requestPermissionsResult, which finishes the flow or
 * shows a toast. Both methods ignore any request code other than CODE_LOCATION.
 */
package com.mivono.parking.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请（5 = 定位）。
 */
public class PermissionUtils {

    public static final int CODE_LOCATION = 5;

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (requestCode != CODE_LOCATION) {
            return;
        }
        for (String permission : LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // If either permission is missing, both are requested together.
                ActivityCompat.requestPermissions(activity, LOCATION, requestCode);
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (requestCode != CODE_LOCATION) {
            return;
        }
        // An empty result array, which the system delivers when the dialog is interrupted, counts
        // as a refusal, as does any single denied entry.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            grant.onPermissionGranted(requestCode);
        } else {
            ToastUtils.showShort("未获得定位权限，无法查找停车场");
        }
    }
}
