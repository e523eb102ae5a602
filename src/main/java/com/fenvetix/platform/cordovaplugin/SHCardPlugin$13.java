package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * Callback for orderCancel. It expects a JSONObject result and reports it to JS after the base
 * handler has run.
 */
class SHCardPlugin$13 extends ExecutingHandler {

    final SHCardPlugin this$0;

    final CallbackContext val$callbackContext;

    SHCardPlugin$13(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
        this.this$0 = shcardplugin;
        this.val$callbackContext = callbackcontext;

    }

    @Override
    public final void onSuccess(final Device device, final Object result) {
        deliverResult(device, (JSONObject) result);
    }

    private void deliverResult(Device device, JSONObject result) {
        super.onSuccess(device, (Object) result);
        val$callbackContext.success(result);
    }

    @Override
    public final void onFailure(final java.lang.Exception ex) {
        // A BusinessException is formatted by getErrorMessage; other exceptions pass on
        // getMessage, which can be null.
        super.onFailure(ex);
        if ((ex instanceof BusinessException)) {
            val$callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
        } else {
            val$callbackContext.error(ex.getMessage());
        }
    }

}
