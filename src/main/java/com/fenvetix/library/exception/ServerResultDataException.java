package com.fenvetix.library.exception;

/**
 * 服务器返回的数据无法解析；保留原始文本
 */
public class ServerResultDataException extends BaseException {

	private final String resultData;

	public ServerResultDataException(String resultData, String message) {
		super(message);
		this.resultData = resultData;
	}
}
