package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONObject;

class UnionPayPlugin$6 extends ExecutingHandler {
    final UnionPayPlugin plugin;
    final CallbackContext callbackContext;

    UnionPayPlugin$6(UnionPayPlugin unionpayplugin, CallbackContext callbackcontext) {
        plugin = unionpayplugin;
        callbackContext = callbackcontext;
    }

    @Override
    public final void onSuccess(Device device, Object data) {
        JSONObject jsonobject = (JSONObject) data;
        super.onSuccess(device, jsonobject);
        callbackContext.success(jsonobject);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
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
