/*
 * Rejects any edit that would leave the amount field as something other than empty, digits, or
 * digits with a point and at most two decimals.
 */
package com.mivono.parking.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入：小数点不能在首位，最多两位小数。
 */
public class PointLengthFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // For example, typing 5 into "12.34" builds "12.345", which fails the pattern, so ""
        // replaces the typed text.
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (text.matches("(\\d+(\\.\\d{0,2})?)?")) {
            return null;
        }
        return "";
    }
}
