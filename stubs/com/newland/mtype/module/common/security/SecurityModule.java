// Stand-in for the Newland device SDK (no registry serves it): the security module: device information, the SE's L78 area, balance AIDs, OTA mode.
package com.newland.mtype.module.common.security;

import com.newland.me.module.security.GetDeviceInfo;
import com.newland.mtype.DeviceModule;

public interface SecurityModule extends DeviceModule {
	GetDeviceInfo getDeviceInfo();

	byte[] writeSEL78(byte[] data);

	byte[] readSEL78(byte[] data, int length);

	/** Sets the AIDs whose balances the device shows; null clears them. */
	void flushBalance(byte[] aids);

	void changeOTAMode(byte mode);
}
