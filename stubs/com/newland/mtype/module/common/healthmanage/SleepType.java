// Stand-in for the Newland device SDK (no registry serves it): the state of a quarter hour in the sleep record, by its bit.
package com.newland.mtype.module.common.healthmanage;

public enum SleepType {
	ACTIVITY(0x01), CONSCIOUSNESS_SLEEP(0x02), SHALLOW_SLEEP(0x04), DEEP_SLEEP(0x08);

	private final int bit;

	SleepType(int bit) {
		this.bit = bit;
	}

	public int getBit() {
		return bit;
	}
}
