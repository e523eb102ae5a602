// Stand-in for the Newland device SDK (no registry serves it): the device's connection closed.
package com.newland.mtype;

public class ConnectionCloseEvent implements Event {
	private final Throwable cause;

	public ConnectionCloseEvent(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

	public boolean isFailed() {
		return cause != null;
	}
}
