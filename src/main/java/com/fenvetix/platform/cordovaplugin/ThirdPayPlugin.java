/*
 * Starts an Alipay payment from a page, but only while DeviceManger reports a connected device.
 * startAlipay passes the first argument as order info to AliPayTask and turns the handler's result
 * into the page reply. A resultStatus of "9000" gives a success object with errorCode "0" and the
 * memo, and any other status or failure gives an error string.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.thirdpay.alipay.AliPayTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方支持 支付宝
 */
public class ThirdPayPlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设备是否已连接
     */
    private static boolean isDeviceConnected() {
        return DeviceManger.getInstance().isConnected();
    }

    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // The connection check comes before every action, unknown ones included; it answers an
        // error and returns true.
        if (!isDeviceConnected()) {
            callbackContext.error("设备未连接");
            return true;
        }

        switch (action) {
            case "startAlipay":
                return startAlipay(data, callbackContext);
            default:
                return super.execute(action, data, callbackContext);
        }
    }


    /**
     * 调用支付宝支付
     */
    private boolean startAlipay(JSONArray params, final CallbackContext callbackContext) {
        // optString gives "" when the order argument is missing.
        String orderInfo = params.optString(0);
        AliPayTask.getInstance().executePay(cordova.getActivity(), orderInfo, new ExecutingHandler<JSONObject>() {
            @Override
            public void onSuccess(Device device, JSONObject result) {
                // Only "9000" counts as success; the memo is passed through on both paths.
                if ("9000".equals(result.optString("resultStatus"))) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("errorCode", "0");
                        json.put("errorMsg", "");
                        json.put("memo", result.optString("memo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(json);
                } else {
                    callbackContext.error(result.optString("memo"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callbackContext.error(e.getMessage());
            }
        });
        // Returns at once; the reply arrives later through the handler.
        return true;
    }
}
