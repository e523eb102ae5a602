/*
 * Runs an Alipay payment on the device executor queue instead of the caller's thread and hands the
 * outcome to an ExecutingHandler. PayResult parses the SDK's result string, and its fields are
 * repackaged as JSON under memo, result and resultStatus. Any exception during the payment or
 * while building the JSON is posted to the handler as an error instead.
 */
package com.fenvetix.platform.thirdpay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.ExecutorTask;

import org.json.JSONObject;

public class AliPayTask {
    private AliPayTask() {
    }

    private static class InstanceHolder {
        private static final AliPayTask INSTANCE = new AliPayTask();
    }

    public static AliPayTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Blocks until the SDK returns its result string, so it has to run on a worker thread, as
     * executePay does.
     */
    public static PayResult payOrder(Activity activity, String orderInfo) {
        PayTask alipay = new PayTask(activity);
        String result = alipay.pay(orderInfo, true);
        return new PayResult(result);
    }

    public final void executePay(Activity activity, final String billInfo, final ExecutingHandler handler) {
        // The activity is copied into a final local so that the anonymous task can reach it.
        final Activity activity1 = activity;
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    LogUtil.logFormatted("alipay billinfo", billInfo);
                    PayResult payResult = payOrder(activity1, billInfo);
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("memo",payResult.getMemo());
                    jsonObject.put("result",payResult.getResult());
                    jsonObject.put("resultStatus",payResult.getResultStatus());
                    // The handler receives the JSON object as its payload, with null passed as the
                    // first argument.
                    this.postResult(null, jsonObject);
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                    this.postError(e);
                }

            }
        });
    }

}
