// Stand-in for the Newland device SDK (no registry serves it): a device call that the device refused; nativeCode is its answer code.
package com.newland.mtype;

public class DeviceInvokeException extends RuntimeException {
	private String nativeCode;

	public DeviceInvokeException(String msg) {
		super(msg);
	}

	public DeviceInvokeException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DeviceInvokeException(String nativeCode, String msg) {
		super(msg);
		this.nativeCode = nativeCode;
	}

	public String getNativeCode() {
		return nativeCode;
	}
}
