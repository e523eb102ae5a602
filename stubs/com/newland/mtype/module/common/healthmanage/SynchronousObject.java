// Stand-in for the Newland device SDK (no registry serves it): an item of health data to synchronise, by its bit in the sync mask.
package com.newland.mtype.module.common.healthmanage;

public class SynchronousObject {
	private final int bit;

	public SynchronousObject(int bit) {
		this.bit = bit;
	}

	public int getBit() {
		return bit;
	}
}
