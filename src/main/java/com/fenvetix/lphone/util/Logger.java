package com.fenvetix.lphone.util;

/**
 * Tiny logger utility class. (singleton)
 */
public class Logger {

	/**
	 * Eagerly created when the class loads, so getInstace needs no locking and always returns this
	 * same instance.
	 */
	private static Logger log = new Logger();

	private boolean isEnable = true;// 输出开关

	private Logger() {

	}

	/**
	 * 得到实例
	 */
	public static Logger getInstace() {
		return log;
	}

	public void setMode(boolean enable) {
		this.isEnable = enable;
	}

	/**
	 * 输出日志（当前不输出任何内容）
	 * 
	 * @param tag
	 * @param msg
	 */
	public void print(String tag, String msg) {
	}

}
