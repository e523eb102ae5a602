package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.watch.bean.LKLFileType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class UpdateScriptTask extends ExecutorTask {

	final DeviceManger manager;
	final String scriptContent;
	final String scriptName;

	UpdateScriptTask(DeviceManger manager, ExecutingHandler handler, String scriptContent, String scriptName) {
		super(handler);
		this.manager = manager;
		this.scriptContent = scriptContent;
		this.scriptName = scriptName;
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		try {
			// The script text is sent as GBK bytes. An unsupported charset or null content lands
			// in the catch and becomes postError.
			inputStream = new ByteArrayInputStream(scriptContent.getBytes("GBK"));
			manager.watchController.sendFile(inputStream, scriptName, LKLFileType.SCRIPT);
			// The profile version is recorded only when a device is bound, and the script name
			// itself is stored as that version.
			if (manager.device != null) {
				manager.device.setProfileVer(scriptName);
				manager.device.save();
			}
			FirmwareUpdateManager.getInstance().onScriptUpdated();
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		} finally {
			// Close failures are only logged, so they cannot replace the result already posted.
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				e.getMessage();
				LogUtil.log();
			}
		}

	}
}
