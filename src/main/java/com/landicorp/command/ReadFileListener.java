package com.landicorp.command;

/**
 * 读取文件或记录结果监听接口
 */
public interface ReadFileListener extends CommandListener {

	/**
	 * 读文件的结果回调
	 */
	void onData(byte[] bytedata);
	
	/**
	 * 读记录的结果回调
	 */
	void onRecords(byte[] records);
}
