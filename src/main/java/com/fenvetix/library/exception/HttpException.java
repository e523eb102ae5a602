package com.fenvetix.library.exception;

/**
 * 网络请求失败。小于 1000 的码是 HTTP 状态码，其余是下面的网络错误码
 */
public class HttpException extends BaseException {

	/** 域名解析失败 */
	public static final int UNKNOWN_HOST = 1002;
	/** 连接被拒绝或无法建立 */
	public static final int CONNECT_FAILED = 1004;
	/** 连接超时 */
	public static final int CONNECT_TIMEOUT = 1006;
	/** 读取超时 */
	public static final int SOCKET_TIMEOUT = 1007;
	/** 其它 IO 错误 */
	public static final int IO_ERROR = 1008;
	/** 请求未能发出（参数或地址错误），带自身信息 */
	public static final int REQUEST_ERROR = 4000;
	/** 返回的数据无法处理 */
	public static final int RESPONSE_ERROR = 4001;

	private final int httpCode;

	public HttpException(int code, String message) {
		super(String.valueOf(code), message);
		this.httpCode = code;
	}

	public int getCode() {
		return httpCode;
	}
}
