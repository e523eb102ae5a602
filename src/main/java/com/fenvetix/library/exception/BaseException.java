package com.fenvetix.library.exception;

/**
 * 异常基类，可带一个字符串错误码
 */
public class BaseException extends Exception {

	protected final String code;

	public BaseException(String message) {
		this(null, message);
	}

	public BaseException(String code, String message) {
		super(message);
		this.code = code;
	}
}
