// Stand-in for the veltedor keep-alive runtime, whose work is done by a native daemon that
// cannot be had. It keeps the components it was asked to keep alive; it starts no process.
package com.veltedor.lib.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeRuntime {
	private static final NativeRuntime instance = new NativeRuntime();
	private final Map<String, String> services = new LinkedHashMap<String, String>();

	public static NativeRuntime getInstance() {
		return instance;
	}

	/** component is "package/class"; daemonPath the daemon binary that would restart it. */
	public synchronized void startService(String component, String daemonPath) {
		services.put(component, daemonPath);
	}

	/** Stops keeping the components alive. */
	public synchronized void stop() {
		services.clear();
	}

	public synchronized Map<String, String> getServices() {
		return new LinkedHashMap<String, String>(services);
	}
}
