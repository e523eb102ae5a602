// Stand-in for the Newland device SDK (no registry serves it): the days of a week, one bit each in a repeat mask.
package com.newland.mtype.module.common.healthmanage;

public enum DaysOfPerWeek {
	MONDAY(0x01), TUESDAY(0x02), WEDNESDAY(0x04), TURSDAY(0x08), FRIDAY(0x10), SATURDAY(0x20), SUNDAY(0x40);

	private final int perDayBit;

	DaysOfPerWeek(int perDayBit) {
		this.perDayBit = perDayBit;
	}

	public int getPerDayBit() {
		return perDayBit;
	}
}
