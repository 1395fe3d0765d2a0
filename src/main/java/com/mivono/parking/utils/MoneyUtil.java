package com.mivono.parking.utils;

import android.text.TextUtils;

public class MoneyUtil {

    /**
     * 格式化钱数，从 分 转化成 元,用于显示。
     * @param fen  数额，单位：分
     * @return 数额，单位：元
     */
    public static String getYuan(Long fen) {
        // Whole yuan, then the fen padded to two digits: 12345 gives "123.45" and 7 gives "0.07".
        Long yuan = fen / 100;
        Long fenyu = fen % 100;
        return fenyu < 10 ? yuan + ".0" + fenyu : yuan + "." + fenyu;
    }


    /**
     * 格式化钱数，从 分 转化成 元,用于显示。
     * @param fen  数额，单位：分
     * @return 数额，单位：元
     */
    public static String getYuan(int fen) {
        int yuan = fen / 100;
        int fenyu = fen % 100;
        return fenyu < 10 ? yuan + ".0" + fenyu : yuan + "." + fenyu;
    }


    /**
     * 格式化钱数，从 分 转化成 元,用于显示。
     * @param fen  数额，单位：分
     * @return 数额，单位：元
     */
    public static String getYuan(String fen) {
        // Null or empty gives "0", not "0.00".
        return TextUtils.isEmpty(fen) ? "0" : getYuan(Integer.parseInt(fen));
    }


    /**
     * 格式化钱数，从 分 转化成 元,用于显示。
     * @param fen  数额，单位：分
     * @return 数额，单位：元
     */
    public static String getYuan(double fen) {
        // The cast drops fractions of a fen: 199.9 gives "1.99".
        return getYuan((int) (fen));
    }


    /**
     * 格式化钱数，从 元 转化成 分,用于存储。
     * @param yuan 数额，单位：元
     * @return 数额，单位：分
     */
    public static int getFen(String yuan) {
        float number = 0;
        if(TextUtils.isEmpty(yuan) && TextUtils.isDigitsOnly(yuan)) return 0;
        try {
            // On a parse failure the raw text is shown in a toast and 0 is returned.
            number = Float.parseFloat(yuan);
        } catch (Exception e) {
            ToastUtils.showShort(yuan);
            return 0;
        }
        // Rounded to the nearest fen: the float of "2.10" times 100 is 209.99998.
        return Math.round(number * 100);
    }

}
