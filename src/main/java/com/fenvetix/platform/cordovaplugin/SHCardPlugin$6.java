package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONArray;

/**
 * Callback for getCardRecords. It expects a JSONArray, unlike the object-result callbacks, and any
 * other type makes the cast throw.
 */
class SHCardPlugin$6 extends ExecutingHandler {

    final SHCardPlugin this$0;

    final CallbackContext val$callbackContext;

    SHCardPlugin$6(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
        this.this$0 = shcardplugin;
        this.val$callbackContext = callbackcontext;

    }

    @Override
    public final void onSuccess(final Device device, final Object result) {
        deliverResult(device, (JSONArray) result);
    }

    private void deliverResult(Device device, JSONArray result)
    {
        super.onSuccess(device, result);
        val$callbackContext.success(result);

    }

    @Override
    public final void onFailure(final java.lang.Exception ex) {
        // The base handler is informed first, and then JS gets either the mapped business error or
        // the raw exception message.
        super.onFailure(ex);
        if ((ex instanceof BusinessException)) {
            val$callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
        } else {
            val$callbackContext.error(ex.getMessage());
        }
    }

}
