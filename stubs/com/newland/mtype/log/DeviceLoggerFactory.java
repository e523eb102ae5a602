// Stand-in for the Newland device SDK (no registry serves it): hands out loggers that write to android.util.Log.
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLoggerFactory {
	public static DeviceLogger getLogger(Class<?> clazz) {
		return getLogger(clazz.getSimpleName());
	}

	public static DeviceLogger getLogger(final String name) {
		final String tag = name.length() > 23 ? name.substring(0, 23) : name;
		return new DeviceLogger() {
			public void debug(String msg) { Log.d(tag, String.valueOf(msg)); }
			public void debug(String msg, Throwable t) { Log.d(tag, String.valueOf(msg), t); }
			public void info(String msg) { Log.i(tag, String.valueOf(msg)); }
			public void info(String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); }
			public void warn(String msg) { Log.w(tag, String.valueOf(msg)); }
			public void warn(String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); }
			public void error(String msg) { Log.e(tag, String.valueOf(msg)); }
			public void error(String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
			public boolean isDebugEnabled() { return true; }
		};
	}
}
