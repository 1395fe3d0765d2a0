/*
 * Splits a payment result made of key={value} items joined by semicolons into the resultStatus,
 * memo and result fields; unknown keys are skipped, and missing ones stay null.
 */
package com.mivono.parking.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回的 "resultStatus={..};memo={..};result={..}"。
 */
public class PayResult {

    /**
     * The lazy value ends only at a closing brace followed by ";key={" or by the end of the input,
     * so braces inside a value survive: in result={a{b}c} the value is a{b}c.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        Matcher m = ITEM.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            } else if ("memo".equals(m.group(1))) {
                memo = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
