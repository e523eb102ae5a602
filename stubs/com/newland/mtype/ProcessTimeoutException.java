// Stand-in for the Newland device SDK (no registry serves it): a device call that got no answer in time.
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
	public ProcessTimeoutException(String msg) {
		super(msg);
	}
}
