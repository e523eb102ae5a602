package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * Callback for getInvoiceToken. The result is cast to JSONObject, so any other type throws before
 * JS is answered.
 */
class SHCardPlugin$14 extends ExecutingHandler {

    final SHCardPlugin this$0;

    final CallbackContext val$callbackContext;

    SHCardPlugin$14(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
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
        // The base failure handling runs first, and then exactly one error reaches JS, formatted
        // when the exception is a BusinessException.
        super.onFailure(ex);
        if ((ex instanceof BusinessException)) {
            val$callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
        } else {
            val$callbackContext.error(ex.getMessage());
        }
    }

}
