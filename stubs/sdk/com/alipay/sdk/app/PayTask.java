// Stand-in for the Alipay SDK: answers 6001 (cancelled, unpaid) unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.lang.reflect.Field;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once, with no payment screen or network call; the real pay blocks until the user
     * finishes, so it must run off the main thread.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = "6001";
        try {
            // the answer a test set, in its own class path (the app has no such class)
            Field next = Class.forName("com.alipay.sdk.app.PayTaskAnswer").getField("next");
            synchronized (PayTask.class) {
                if (next.get(null) != null) {
                    status = (String) next.get(null);
                    next.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // no test: unpaid
        }
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
