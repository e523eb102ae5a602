// Stand-in for the Newland device SDK (no registry serves it): the device-management module: date, battery, binding, files, factory restore, firmware.
package com.newland.mtype.module.common.manage;

import com.newland.mtype.DeviceModule;

import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public interface DeviceManager extends DeviceModule {
	void setDeviceDate(Date date);

	byte[] getBatteryInfo();

	/** Binds the device with the given data; false when it does not answer in time. */
	boolean deviceBinding(byte[] data, long timeout, TimeUnit unit);

	ProFileResult operateFile(FileOperateType operateType, FileType fileType, byte[] data);

	void writeFile(String fileName, FileType fileType, int totalLength, int offset, byte[] data);

	void restoreFactory(RestoreType[] restoreTypes);

	void powerOnDeviceSelf();

	void updateAndroidApk(InputStream apk);
}
