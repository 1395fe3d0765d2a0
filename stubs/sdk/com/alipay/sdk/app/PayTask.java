// Stand-in for the Alipay SDK: answers 6001 (cancelled, unpaid) unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    private static final AtomicReference<String> nextResultStatus = new AtomicReference<String>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay() answers, once. */
    public static void setNextResult(String resultStatus) {
        nextResultStatus.set(resultStatus);
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus.getAndSet(null);
        if (status == null) {
            status = "6001";
        }
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
