// Stand-in for the Newland device SDK (no registry serves it): an AID whose balance the device shows.
package com.newland.mtype.module.common.security;

public class BalanceAidEntry {
	private final int aidLen;
	private final String aid;

	public BalanceAidEntry(int aidLen, String aid) {
		this.aidLen = aidLen;
		this.aid = aid;
	}

	public String getAid() {
		return aid;
	}

	public int getAidLen() {
		return aidLen;
	}
}
