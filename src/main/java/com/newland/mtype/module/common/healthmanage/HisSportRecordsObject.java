/*
 * Holds one day's sport history as ObjectManagerUtil.returnSportRecordsObject builds it: the first
 * 16 characters become the date, and each following 24-character chunk becomes one
 * PerHoursSportRecords in the list.
 */
package com.newland.mtype.module.common.healthmanage;

import java.util.List;

/**
 * 运动历史记录Object
 * 
 */
public class HisSportRecordsObject {
	/**
	 * 日期
	 */
	public String date;
	/**
	 * 0点到24点 24个小时运动历史记录
	 */
	public List perHoursSportRecordsList;

	public String getDate() {
		return date;
	}

	public List getPerHoursSportRecordsList() {
		return perHoursSportRecordsList;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPerHoursSportRecordsList(List perHoursSportRecordsList) {
		this.perHoursSportRecordsList = perHoursSportRecordsList;
	}

}
