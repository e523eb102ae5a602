// Stand-in for the Newland device SDK (no registry serves it): the SDK's logger.
package com.newland.mtype.log;

public interface DeviceLogger {
	void debug(String msg);
	void debug(String msg, Throwable t);
	void info(String msg);
	void info(String msg, Throwable t);
	void warn(String msg);
	void warn(String msg, Throwable t);
	void error(String msg);
	void error(String msg, Throwable t);
	boolean isDebugEnabled();
}
