package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONObject;

/**
 * Result handler for setDefaultUniteCard. The base handler runs first, then the caller's callback
 * context is answered once.
 */
class UnionPayPlugin$8 extends ExecutingHandler {
    final UnionPayPlugin plugin;
    final CallbackContext callbackContext;

    UnionPayPlugin$8(UnionPayPlugin unionpayplugin, CallbackContext callbackcontext) {
        plugin = unionpayplugin;
        callbackContext = callbackcontext;
    }

    @Override
    public final void onSuccess(Device device, Object data) {
        // The cast assumes the data is a JSONObject; any other type throws ClassCastException.
        JSONObject jsonobject = (JSONObject) data;
        super.onSuccess(device, jsonobject);
        callbackContext.success(jsonobject);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        // TSM errors become 【code】msg. Other exceptions pass only getMessage(), which may be null.
        if (exception instanceof UnionPayTask.TsmException) {
            UnionPayTask.TsmException tsmexception = (UnionPayTask.TsmException) exception;
            String code = tsmexception.getErrorCode();
            String msg = tsmexception.getErrorMsg();
            callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
        } else {
            callbackContext.error(exception.getMessage());
        }
    }
}
