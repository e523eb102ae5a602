// Stand-in for the Newland device SDK (no registry serves it): a module of a device.
package com.newland.mtype;

public interface DeviceModule {
	ModuleType getStandardModuleType();

	String getExModuleType();

	boolean isStandardModule();
}
