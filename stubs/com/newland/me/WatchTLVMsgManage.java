// Stand-in for the Newland device SDK (no registry serves it): the TLV settings module of the connected watch, answering from the watch's state.
package com.newland.me;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.tlvmsgmanage.TLVMsgManage;

public class WatchTLVMsgManage implements TLVMsgManage {
	private final B1Watch watch;

	WatchTLVMsgManage(B1Watch watch) {
		this.watch = watch;
	}

	public void setTLVMsg(byte[] tlv) {
		watch.setSettings(tlv);
	}

	public byte[] getTLVMsg(byte[] tags) {
		return watch.getSettings(tags);
	}

	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_TLVMSGMANAGE;
	}

	public String getExModuleType() {
		return null;
	}

	public boolean isStandardModule() {
		return true;
	}
}
