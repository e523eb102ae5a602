// Stand-in for the Newland device SDK (no registry serves it): the module that reads and writes device settings as TLV.
package com.newland.mtype.module.common.tlvmsgmanage;

import com.newland.mtype.DeviceModule;

public interface TLVMsgManage extends DeviceModule {
	/** Writes the values of a TLV package. */
	void setTLVMsg(byte[] tlv);

	/** Reads the tags written one after another; answers a TLV package. */
	byte[] getTLVMsg(byte[] tags);
}
