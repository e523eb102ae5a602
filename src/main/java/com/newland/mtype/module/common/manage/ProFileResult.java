/*
 * Holds the result of a file operation: its operation type, file type, raw response bytes, and a
 * list of FileDataEntry that unpackFileData parses from bytes. The parsed list is also kept in
 * fileDataEntryList, so getFileDataEntryList returns whatever the last unpack produced, or null if
 * neither unpack nor the setter has run.
 */
package com.newland.mtype.module.common.manage;

import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

public class ProFileResult {
	private FileOperateType fileOperateType;
	private FileType fileType;
	private byte[] data;
	private List fileDataEntryList;
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(ProFileResult.class);

	public ProFileResult(FileOperateType fileOperateType, FileType fileType, byte[] data) {
		this.fileOperateType = fileOperateType;
		this.fileType = fileType;
		this.data = data;
	}

	public byte[] getData() {
		return data;

	}

	public List getFileDataEntryList() {
		return fileDataEntryList;
	}


	public FileOperateType getFileOperateType() {
		return fileOperateType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setFileDataEntryList(List fileDataEntryList) {
		this.fileDataEntryList = fileDataEntryList;
	}

	public void setFileOperateType(FileOperateType fileOperateType) {
		this.fileOperateType = fileOperateType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Parses back-to-back entries, each a two-byte length followed by that many GBK name bytes. It
	 * reads the array passed in, not the data field.
	 */
	public List unpackFileData(byte[] data) {
		logger.debug("文件操作返回data========="
				+ ISOUtils.hexString(data));

		fileDataEntryList = new ArrayList();
		try {
			if (data.length > 0) {
				int sum = 0;// 已解析的数据字节个数
				while (sum < data.length) {
					byte[] fileNameLen = new byte[2];
					System.arraycopy(data, sum, fileNameLen, 0, 2);
					logger.debug("fileNameLen========="
							+ ISOUtils.hexString(fileNameLen));
					// The length bytes are read as decimal digits of their hex form: 00 12 gives
					// "0012", which is 12, not 18. A byte containing a hex digit A to F fails to
					// parse.
					int fileNameLenInt = Integer.parseInt(ISOUtils
							.hexString(fileNameLen));
					logger.debug("each fileNameLenInt========="
							+ fileNameLenInt);

					byte[] fileName = new byte[fileNameLenInt];
					System.arraycopy(data, sum + 2, fileName, 0,
							fileNameLenInt);
					logger.debug("each fileName========="
							+ ISOUtils.hexString(fileName));

					String packageName = new String(fileName, "GBK");
					
					logger.debug("packageName====" + packageName);

					FileDataEntry fileDataEntry = new FileDataEntry(
							fileNameLenInt, packageName);

					fileDataEntryList.add(fileDataEntry);

					// Moves past the length field and the name. For example, 00 03 'a' 'b' 'c' 00
					// 02 'x' 'y' yields (3,"abc") and then (2,"xy"), with sum going to 5 and then
					// 9.
					sum =sum+2 +fileNameLenInt;
					logger.debug("sum====" + sum);
				}
				return fileDataEntryList;

			} else {
				logger.error("文件操作返回数据为空");
				// Empty input returns null, even though the field already holds a new empty list.
				return null;
			}

		} catch (Exception e) {
			// A parse error or a truncated entry lands here, and the entries read so far are
			// returned.
			e.printStackTrace();
		}
		return fileDataEntryList;
	}
}
