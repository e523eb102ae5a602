package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * Callback for doPrepareBusiness. The result is cast to JSONObject, and the base handler is told
 * before the JS success.
 */
class SHCardPlugin$4 extends ExecutingHandler {

	final SHCardPlugin this$0;

	final CallbackContext val$callbackContext;

	SHCardPlugin$4(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
		this.this$0 = shcardplugin;
		this.val$callbackContext = callbackcontext;

	}

	@Override
	public final void onSuccess(final Device device, final Object result) {
		deliverResult(device, (JSONObject) result);
	}

	private void deliverResult(Device device, JSONObject result) {
		super.onSuccess(device, result);
		val$callbackContext.success(result);
	}

	@Override
	public final void onFailure(final java.lang.Exception ex) {
		// The base handler runs first. A BusinessException is mapped through getErrorMessage;
		// otherwise the raw, possibly null, message is sent.
		super.onFailure(ex);
		if ((ex instanceof BusinessException)) {
			BusinessException businessException = (BusinessException) ex;
			val$callbackContext.error(SHCardPlugin.getErrorMessage(businessException));
		} else {
			val$callbackContext.error(ex.getMessage());
		}
	}

}
