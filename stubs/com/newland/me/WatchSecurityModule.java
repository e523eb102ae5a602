// Stand-in for the Newland device SDK (no registry serves it): the security module of the connected watch, answering from the watch's state.
package com.newland.me;

import com.newland.me.module.security.GetDeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.tlv.SimpleTLVPackage;

import java.util.Arrays;

public class WatchSecurityModule implements SecurityModule {
	private final B1Watch watch;

	WatchSecurityModule(B1Watch watch) {
		this.watch = watch;
	}

	/** Manufacturer block: simple TLV, tag 1 the type code, tag 2 the organization. */
	public GetDeviceInfo getDeviceInfo() {
		SimpleTLVPackage manufacturer = new SimpleTLVPackage();
		manufacturer.append(1, "LAKALAB1");
		manufacturer.append(2, "00000000");
		String sn = watch.getSerialNumber();
		return new GetDeviceInfo("10000000B1", "1.0.0", sn, "FFFF" + sn, "P1.0".getBytes(), manufacturer.pack());
	}

	public byte[] writeSEL78(byte[] data) {
		watch.setSel78(data);
		return watch.getSel78();
	}

	public byte[] readSEL78(byte[] data, int length) {
		return Arrays.copyOf(watch.getSel78(), length);
	}

	public void flushBalance(byte[] aids) {
		watch.setBalanceAids(aids);
	}

	public void changeOTAMode(byte mode) {
		watch.setOtaMode(mode == 0);
	}

	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_SECURITY;
	}

	public String getExModuleType() {
		return null;
	}

	public boolean isStandardModule() {
		return true;
	}
}
