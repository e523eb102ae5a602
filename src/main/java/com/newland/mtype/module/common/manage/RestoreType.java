/*
 * Lists restorable items, each tagged with a single distinct bit so that several can be OR-ed into
 * one mask, and each paired with a Chinese label.
 */
package com.newland.mtype.module.common.manage;

public enum RestoreType {
	//1
	DORMANCYTIME(0x1,"系统休眠时间"),
	//2
	HEIGHT(0x2,"身高"),
	//3
	WEIGHT(0x4,"体重"),
	//4
	SEX(0x8,"性别"),
	//5
	WALK_STEPLENGTH(0x10,"健步步长"),
	//6
	RUN_STEPLENGTH(0x20,"跑步步长"),
	//7
	SPORT_TARGET(0x40,"运动目标"),
	//8
	SPORT_RECORD(0x80,"运动记录"),
	//9
	SLEEP_TARGET(0x100,"睡眠目标"),
	//10
	SLEEP_RECORD(0x200,"睡眠记录"),
	//11
	ALARM0(0x400,"闹钟0"),
	//12
	ALARM1(0x800,"闹钟1"),
	//13
	ALARM2(0x1000,"闹钟2"),
	//14
	ALARM3(0x2000,"闹钟3"),
	//15
	ALARM4(0x4000,"闹钟4"),
	//16
	LOST_REMIND(0x8000,"防丢失提醒"),
	//17
	REMIND(0x10000,"设置提醒"),
	//18
	CARDPACKAGE_LIST(0x20000,"卡包列表"),
	//19
	CONSUMRECORDS_LIST(0x40000,"消费记录"),
	//20
	BALANCE_REMIND(0x80000,"余额提醒"),
	//21
    LONGTIMESITTING_REMIND(0x100000,"久坐提醒");
	
	/**
	 * The Nth constant's tag is 1 << (N-1); for example, ALARM0, the 11th, is 0x400. All 21 tags
	 * OR-ed together make 0x1FFFFF.
	 */
	private int tag;
	
	private String msg;
	
private RestoreType(int tag,String msg) {
	this.tag=tag;
	this.msg=msg;
}

public final String getMsg() {
	return msg;
}

public final int getTag() {
	return tag;
}
	
}
