package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONArray;

/**
 * Callback for queryBusinessOrders. Its result must be a JSONArray; any other type makes the cast
 * throw.
 */
class SHCardPlugin$10 extends ExecutingHandler {

    final SHCardPlugin this$0;

    final CallbackContext val$callbackContext;

    SHCardPlugin$10(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
        this.this$0 = shcardplugin;
        this.val$callbackContext = callbackcontext;
    }

    @Override
    public final void onSuccess(final Device device, final Object result) {
        deliverResult(device, (JSONArray) result);
    }

    private void deliverResult(Device device, JSONArray result) {
        // The base handler is notified before the JS callback, and this order is kept the same in
        // every card callback.
        super.onSuccess(device, (Object) result);
        val$callbackContext.success(result);
    }

    @Override
    public final void onFailure(final java.lang.Exception ex) {
        // The base handler sees the failure first. A BusinessException gets the mapped message;
        // any other exception sends its raw message, which may be null.
        super.onFailure(ex);
        if ((ex instanceof BusinessException)) {
            val$callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
        } else {
            val$callbackContext.error(ex.getMessage());
        }
    }

}
