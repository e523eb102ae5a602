package com.fenvetix.library.exception;

/**
 * 服务器返回的业务失败：返回码与返回信息
 */
public class TradeException extends BaseException {

	public TradeException(String code, String message) {
		super(code, message);
	}

	public String getCode() {
		return code;
	}
}
