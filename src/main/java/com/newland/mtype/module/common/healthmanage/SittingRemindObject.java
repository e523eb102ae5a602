/*
 * Holds sitting-reminder settings that ObjectManagerUtil encodes and decodes as four bytes in this
 * order: start time, end time, weekday byte and interval. Each int field is sent as two hex
 * digits.
 */
package com.newland.mtype.module.common.healthmanage;

import java.util.List;

public class SittingRemindObject {
	/**
	 * 起始提醒时间
	 */
	public int startTime;
	/**
	 * 结束提醒时间
	 */
	public int endTime;
	/**
	 * 那几天提醒
	 */
	public List whichDays;
	/**
	 * 间隔提醒时间
	 */
	public int intervalTime;

	public int getEndTime() {
		return endTime;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public List getWhichDays() {
		return whichDays;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	/**
	 * The encoder iterates this list as DaysOfPerWeek elements, and the decoder fills it through
	 * chooseWitchDays.
	 */
	public void setWhichDays(List whichDays) {
		this.whichDays = whichDays;
	}

}
