// Stand-in for the Newland device SDK (no registry serves it): what is done with a file on the device.
package com.newland.mtype.module.common.manage;

public enum FileOperateType {
	READ, DELETE
}
