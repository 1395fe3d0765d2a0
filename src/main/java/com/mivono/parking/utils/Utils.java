/*
 * Small stateless helpers: phone and card number checks, distance text, the dialer, keyboard
 * hiding and a connectivity test.
 */
package com.mivono.parking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * 常用校验与小工具。
 */
public class Utils {

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isMobileNumber(String mobiles) {
        // matches must cover the whole string, so spaces or a country prefix make it fail; null
        // throws.
        return mobiles.matches("1\\d{10}");
    }

    /**
     * 15-19 位数字且通过 Luhn 校验的银行卡号
     */
    public static boolean isBankNumber(String cardNo) {
        if (!cardNo.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        // Luhn check: starting from the rightmost digit, every second digit (odd n) is doubled,
        // less 9 if above 9, so 7 becomes 14 and then 5; the number passes when the total is a
        // multiple of 10.
        for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = cardNo.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * 米数转显示文字：850m，1.2km
     */
    public static String DistanceFormat(String metres) {
        // Non-numeric input throws NumberFormatException.
        double distance = Double.parseDouble(metres);
        if (distance < 1000) {
            // Below 1000 the fraction is cut, not rounded: "999.9" gives "999m", while "1234"
            // gives "1.2km"; Locale.US keeps the point as the decimal separator.
            return (int) distance + "m";
        }
        return String.format(Locale.US, "%.1fkm", distance / 1000);
    }

    public static void CallPhoneCALL(Activity activity, String phone) {
        // ACTION_DIAL only fills the number into the dialer and places no call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void closeSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
