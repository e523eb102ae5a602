// Stand-in for the Newland device SDK (no registry serves it): the device-management module of the connected watch, answering from the watch's state.
package com.newland.me;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.manage.FileOperateType;
import com.newland.mtype.module.common.manage.FileType;
import com.newland.mtype.module.common.manage.ProFileResult;
import com.newland.mtype.module.common.manage.RestoreType;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WatchDeviceManager implements DeviceManager {
	private final B1Watch watch;

	WatchDeviceManager(B1Watch watch) {
		this.watch = watch;
	}

	public void setDeviceDate(Date date) {
		watch.setClock(date.getTime());
	}

	/** The charge as decimal text; a full battery answers "A0". */
	public byte[] getBatteryInfo() {
		int level = watch.getBattery();
		return (level >= 100 ? "A0" : String.valueOf(level)).getBytes();
	}

	public boolean deviceBinding(byte[] data, long timeout, TimeUnit unit) {
		watch.bind(data);
		return true;
	}

	/** READ lists the files of the type (2-byte BCD length, GBK name each); DELETE removes them. */
	public ProFileResult operateFile(FileOperateType operateType, FileType fileType, byte[] data) {
		String prefix = fileType.name() + "/";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (String name : watch.fileNames(prefix)) {
				byte[] n = name.getBytes("GBK");
				out.write(ISOUtils.intToBCD(n.length, 4, true));
				out.write(n);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (operateType == FileOperateType.DELETE) {
			watch.removeFiles(prefix);
		}
		return new ProFileResult(operateType, fileType, out.toByteArray());
	}

	/** Writes one chunk at its offset into the named file of the type. */
	public void writeFile(String fileName, FileType fileType, int totalLength, int offset, byte[] data) {
		String key = fileType.name() + "/" + fileName;
		byte[] file = watch.getFile(key);
		if (file == null || file.length != totalLength) {
			file = new byte[totalLength];
		}
		if (data != null) {
			System.arraycopy(data, 0, file, offset, data.length);
		}
		watch.putFile(key, file);
	}

	public void restoreFactory(RestoreType[] restoreTypes) {
		watch.restoreFactory();
	}

	public void powerOnDeviceSelf() {
		watch.reset();
	}

	public void updateAndroidApk(InputStream apk) {
		if (apk == null) {
			throw new IllegalArgumentException("apk should not be null");
		}
	}

	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_DEVICEMANAGER;
	}

	public String getExModuleType() {
		return null;
	}

	public boolean isStandardModule() {
		return true;
	}
}
