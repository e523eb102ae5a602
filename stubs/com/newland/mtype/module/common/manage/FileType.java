// Stand-in for the Newland device SDK (no registry serves it): the files kept on the device.
package com.newland.mtype.module.common.manage;

public enum FileType {
	CARD_SCIRPT, FILEVERSION, HEART_RECORD, POWERUP_LOGO, SCRIPT, TRADE_RECORD, TURNON
}
