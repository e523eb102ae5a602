package com.fenvetix.platform.cordovaplugin;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * Callback for delShTrip and the other actions whose result is a JSONObject. It notifies the base
 * handler before answering JS.
 */
class SHCardPlugin$3 extends ExecutingHandler {

	final SHCardPlugin this$0;

	final CallbackContext val$callbackContext;

	SHCardPlugin$3(SHCardPlugin shcardplugin, CallbackContext callbackcontext) {
		this.this$0 = shcardplugin;
		this.val$callbackContext = callbackcontext;

	}

	@Override
	public final void onSuccess(final Device device, final Object result) {
		deliverResult(device, (JSONObject)result);
	}

	private void deliverResult(Device device, JSONObject result) {
		super.onSuccess(device, result);
		val$callbackContext.success(result);
	}

	@Override
	public final void onFailure(final java.lang.Exception ex) {
		// Only a BusinessException gets the mapped text with its code; any other failure forwards
		// getMessage unchanged.
		super.onFailure(ex);
		if ((ex instanceof BusinessException)) {
			val$callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
		} else {
			val$callbackContext.error(ex.getMessage());
		}
	}

}
