// Stand-in for the Newland device SDK (no registry serves it): a connected device and its modules.
package com.newland.mtype;

public interface Device {
	DeviceModule getStandardModule(ModuleType type);

	DeviceModule getExModule(String name);

	boolean isAlive();

	void reset();

	void refresh();

	void cancelCurrentExecute();

	void destroy();
}
