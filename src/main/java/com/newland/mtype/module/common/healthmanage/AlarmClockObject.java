/*
 * Holds one alarm: a time string, a tip string, the tip's length as a separate int and a raw List
 * of repeat days. The setters store each value as given, and nothing checks that tipsLength
 * matches tip.
 */
package com.newland.mtype.module.common.healthmanage;

import java.util.List;

public class AlarmClockObject {
	private List repeatDays;
	private String time;
	private String tip;
	private int tipsLength;

	public List getRepeatDays() {
		return repeatDays;
	}

	public String getTime() {
		return time;
	}

	public String getTip() {
		return tip;
	}

	public int getTipsLength() {
		return tipsLength;
	}

	public void setRepeatDays(List repeatDays) {
		this.repeatDays = repeatDays;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setTipsLength(int tipsLength) {
		this.tipsLength = tipsLength;
	}
}
