// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves. There is no Alipay
// here: every order answers unpaid, with status 4000 (order failed), in the SDK's answer format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
