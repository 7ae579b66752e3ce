/*
 * Stand-in for Alipay's PayTask. Nothing is paid here: pay() answers at once with Alipay's result
 * string for an unfinished payment (resultStatus 6001, not 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
