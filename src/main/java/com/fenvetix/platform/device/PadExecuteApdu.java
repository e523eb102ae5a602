package com.fenvetix.platform.device;

import android.text.TextUtils;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class PadExecuteApdu extends ExecutorTask {
	final DeviceManger manager;
	final JSONArray commands;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 *            the handler
	 */
	PadExecuteApdu(DeviceManger manager, ExecutingHandler handler, JSONArray commands) {
		super(handler);
		this.manager = manager;
		this.commands = commands;
	}

	@Override
	public void run() {
		try {
			
			int commandlength = commands.length();
			JSONArray responseArray = new JSONArray();
			// Commands run in array order, one APDU each. The first failure aborts the rest, and
			// no partial results are posted.
			for (int i = 0; i < commandlength; i++) {
				byte[] command = StringUtil.hexToBytes(commands.getString(i));
				byte[] responseByte = manager.watchController.processData(command);
				JSONObject response = new JSONObject();
				String responseStr1 = StringUtil.bytesToHex(responseByte);
				// sw is the last four hex characters of the response, so a response shorter than 4
				// characters throws.
				String sw = responseStr1.substring(responseStr1.length() - 4);
				response.put("sw", TextUtils.isEmpty(sw) ? responseStr1 : sw);
				response.put("response", responseStr1);
				responseArray.put(response);
			}
			postResult(manager.device, responseArray);
		} catch (Exception e) {
			// A failure while disconnected is reported as DeviceDisconnect rather than as the raw
			// exception.
			if (!DeviceManger.getInstance().isConnected()) {
				postError(new Exception("DeviceDisconnect"));
			} else {
				postError(e);
			}
			e.getMessage();
			LogUtil.log();
		}
	}

}
