package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONObject;

/**
 * Relays the result of initService to the caller's callback context.
 */
class UnionPayPlugin$1 implements UnionPayTask.UPPayTaskCallback {
    final UnionPayPlugin plugin;
    final CallbackContext callbackContext;

    UnionPayPlugin$1(UnionPayPlugin unionpayplugin, CallbackContext callbackcontext) {
        plugin = unionpayplugin;
        callbackContext = callbackcontext;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        callbackContext.success(jsonObject);
    }

    @Override
    public final void onError(String code, String msg) {
        // Error text is the code wrapped in 【】 followed by the message, e.g. code 01 and msg fail
        // give "【01】fail".
        callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
    }
}
